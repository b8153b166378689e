/*
 * Shows a fare breakdown as a plain list of strings, built from a FeeCounter passed in the intent
 * extra "counter". It lists departure time, distance and base fee, then each non-empty fare part,
 * slow-driving and waiting charges, extras and any discount. It ends with the total, its VAT split
 * and the payment time.
 */
package fi.dallatra.ape;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ResultTest extends ListActivity {
    ArrayAdapter<String> adapter;
    ArrayList<String> list = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_test);

        FeeCounter fc = (FeeCounter)getIntent().getSerializableExtra("counter");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        list.add("Lähtöaika " + dateFormat.format(fc.getDepartTime()));
        list.add("Matka " + String.format("%.1f", fc.getTripDistance()) + " km");
        list.add("Perusmaksu " + String.format("%.2f", fc.getInitialPrice())+ " €");

        FeeCounter.FarePart[] fareParts = fc.getFares();
        for (int i = 0; i < fareParts.length; i++)
        {
            // Fare parts with no price and no distance are skipped, but numbering keeps the index,
            // so the list may show Taksa1 and then Taksa3.
            if (fareParts[i].price > 0 || fareParts[i].distance > 0)
            {
                list.add("Taksa" + (i + 1) + " " + String.format("%.1f", fareParts[i].distance) + "km " + String.format("%.2f", fareParts[i].price));
            }
        }
        if (fc.getPriceSlow() > 0) {
            // Seconds are rounded up to whole minutes, e.g. 61 s shows as 2 min.
            list.add("Hidasajo " + (int) Math.ceil(fc.getSecondsSlow() / 60.0) + "min " + String.format("%.2f", fc.getPriceSlow()));
        }
        if (fc.getPriceWait() > 0) {
            list.add("Odotus " + (int) Math.ceil(fc.getSecondsWait() / 60.0) + "min "  + String.format("%.2f", fc.getPriceWait()));
        }

        FeeCounter.Extra[] extras = fc.getExtras();
        for (int i = 0; i < extras.length; i++)
        {
            if (extras[i].count > 0)
            {
                // The label comes from the same index in FeeTable.getExtraLabels(), so extras and
                // labels must stay in the same order.
                list.add(FeeTable.getExtraLabels().get(i)  + " " + String.format("%.2f", extras[i].count * extras[i].unitPrice));
            }
        }

        // Hides discounts smaller than one cent, e.g. 0.004, in either sign.
        if (Math.abs(fc.getDiscountAmount()) >= 0.01f){
            list.add("Alennus/pyöristys" + String.format("%.2f", fc.getDiscountAmount()));
        }
        list.add("--------------------");
        // VAT contained in a gross sum is tax/(tax+100) of it; at 10 % on 11.00 this gives
        // 10/110*11 = 1.00, so the net price is 10.00.
        float alv = fc.getTaxPercent()/(fc.getTaxPercent()+100) * fc.getTotalSum();
        list.add("SUMMA " + String.format("%.2f", fc.getTotalSum()));
        list.add("Sis.ALV " + String.valueOf(fc.getTaxPercent()) + "% " + String.format("%.2f", alv));
        list.add("Veroton hinta " + String.format("%.2f", fc.getTotalSum() - alv));
        list.add("Maksuaika " + dateFormat.format(fc.getEndTime()));

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        setListAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_result_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
