/*
 * Shows a PIN form, sends the entered PIN to the shared "apecomm0" connection and, when the reply
 * arrives, turns its XML into LatesTravel records listed with times, order id and customer, each
 * row opening a dialog with the full trip details. Before each request the activity installs two
 * callbacks on that connection: an account report is shown as an error dialog, and latest-travels
 * data swaps the PIN form for the list, parses the records and then attaches a fresh adapter. View
 * changes are posted with runOnUiThread, while parsing runs on whatever thread delivers the
 * callback. onDestroy swaps both callbacks for empty handlers once a request has been made.
 */
package fi.dallatra.ape;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LatestTravelsActivity extends BaseActivity {

    /**
     * Last parsed reply, rebuilt by each latest-travels callback.
     */
    private Document document;
    /**
     * Recreated by every PIN send and filled by the reply callback; the adapter reads it directly,
     * and onDestroy takes non-null as the sign that callbacks were installed.
     */
    private ArrayList<LatesTravel> latestTravels;
    private ListView travelsList;
    private LatestTravelsAdapter adapter;
    /**
     * The PIN form, hidden once a reply arrives.
     */
    LinearLayout pinLayout;

    /**
     * Has the View-parameter signature of a click handler and only finishes the activity.
     */
    public void close(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_travels);
        travelsList = findViewById(R.id.latest_travels_listview);
        pinLayout = findViewById(R.id.latest_travels_pin_layout);
        // Final so the click listener can read the PIN text at the moment of the press.
        final EditText pinEdit = (EditText) findViewById(R.id.latest_travels_pin_edit);
        Button pinSend = (Button) findViewById(R.id.latest_travels_pin_send);
        pinSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("testiii", "onclick");
                // Each press sends the current text and reinstalls both callbacks, even while an
                // earlier request has not been answered.
                getLatestTravels(pinEdit.getText().toString());

            }
        });



    }

    @Override
    public void onDestroy() {
        // Replace the handlers registered in getLatestTravels so the shared connection no longer
        // holds this activity.
        if (latestTravels != null) {
            AppGlobals.Comm.get("apecomm0").setAccountReporthandler(new IApeCommHandler() {});
            AppGlobals.Comm.get("apecomm0").setLatestTravelsHandler(new IApeCommHandler() {});
        }
        super.onDestroy();
    }

    /**
     * Date fields stay null when their text fails to parse, so they show as empty text instead of
     * reaching format.
     */
    private static String formatDate(Format format, Date date) {
        return date == null ? "" : format.format(date);
    }



    /**
     * Both callbacks are installed before the request goes out, so they are in place when the
     * reply is handled.
     */
    private void getLatestTravels(String pin){
        // A new list per request; records from an earlier reply are not kept.
        latestTravels = new ArrayList<>();
        AppGlobals.Comm.get("apecomm0").setAccountReporthandler( new IApeCommHandler() {
            @Override
            public void handleAccountReport(final String accountReport) {

                // The dialog is built through runOnUiThread because the callback may arrive off
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApeAndroid.showDialogOk(getString(R.string.error_title), accountReport, LatestTravelsActivity.this);
                    }
                });

            }
        });


        AppGlobals.Comm.get("apecomm0").setLatestTravelsHandler(new IApeCommHandler() {
            @Override
            public void handleLatestTravels(final String latestTravelsData) {

                // Posted before parsing, so the form is hidden and the keyboard closed even when
                // the reply then fails to parse.
                runOnUiThread(() -> {
                    travelsList.setVisibility(View.VISIBLE);
                    pinLayout.setVisibility(View.GONE);
                    ApeUtil.hideKeyboard(LatestTravelsActivity.this, pinLayout);
                });

                try {
                    document = AppGlobals.AFS.readXmlDocument(latestTravelsData);
                    // The count comes from Travel elements, but each field takes the i-th
                    // occurrence of its tag in the whole document, so every Travel has to carry
                    // each tag exactly once and in the same order; the second Travel, for
                    // instance, reads item(1) of every tag list.
                    for (int i = 0; i < document.getElementsByTagName("Travel").getLength(); i++) {
                        LatesTravel tempTravel = new LatesTravel();
                        tempTravel.travelId = document.getElementsByTagName("travel_id").item(i).getTextContent();
                        try {
                            // The three dates share one try block in this order, so if the
                            // lahtoaika text fails to parse, the saapumisaika value for loppuaika
                            // and duedate are skipped and stay null too.
                            tempTravel.lahtoaika = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("lahtoaika").item(i).getTextContent());
                            tempTravel.loppuaika = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("saapumisaika").item(i).getTextContent());
                            tempTravel.duedate = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("duedate").item(i).getTextContent());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Distance, sum and customer count are parsed from their text as numbers.
                        tempTravel.ajomatka = Double.valueOf(document.getElementsByTagName("ajomatka").item(i).getTextContent());
                        tempTravel.ajoneuvo = document.getElementsByTagName("ajoneuvo").item(i).getTextContent();
                        tempTravel.tyyppi = document.getElementsByTagName("tyyppi").item(i).getTextContent();
                        tempTravel.customerName = document.getElementsByTagName("cust_name").item(i).getTextContent();
                        // Tags and fields differ here: osoite fills noutoOsoite, selite fills
                        // kohdeOsoite, and below tunniste fills selite.
                        tempTravel.noutoOsoite = document.getElementsByTagName("osoite").item(i).getTextContent();
                        tempTravel.orderId = document.getElementsByTagName("order_id").item(i).getTextContent();
                        tempTravel.kohdeOsoite = document.getElementsByTagName("selite").item(i).getTextContent();
                        tempTravel.summa = Double.valueOf(document.getElementsByTagName("summa").item(i).getTextContent());
                        tempTravel.customerCount = Integer.valueOf(document.getElementsByTagName("customercount").item(i).getTextContent());
                        tempTravel.customerPhone = document.getElementsByTagName("cust_phone").item(i).getTextContent();
                        tempTravel.selite = document.getElementsByTagName("tunniste").item(i).getTextContent();
                        latestTravels.add(tempTravel);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is attached only after the loop, so the list first
                            // appears with every parsed record.
                            adapter = new LatestTravelsAdapter();
                            travelsList.setAdapter(adapter);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            AppGlobals.Comm.get("apecomm0").getLatestTravels(pin);
        } catch (ApeCommException e) {
            // This runs on the click's UI thread, so the dialog is shown directly; the callbacks
            // installed above stay registered.
            ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_retrieving_data), this);
            e.printStackTrace();
        }

    }

    /**
     * One parsed trip; values are copied from the reply's tags, with dates left null when
     * unparsable.
     */
    private class LatesTravel{
        Date duedate;
        String travelId;
        String orderId;
        String customerName;
        String noutoOsoite;
        String kohdeOsoite;
        Double ajomatka;
        Date lahtoaika;
        Date loppuaika;
        String tyyppi;
        String ajoneuvo;
        Double summa;
        int customerCount;
        String customerPhone;
        String selite;

        @Override
        public String toString(){
            return "[ " + orderId + ", " + travelId + ", " + lahtoaika + ", " + loppuaika + ", " + ajomatka + "km, " + ajoneuvo + ", " + tyyppi;
        }

    }

    /**
     * Reads the outer latestTravels list directly rather than holding a copy.
     */
    private class LatestTravelsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return latestTravels.size();
        }

        @Override
        public Object getItem(int position) {
            return latestTravels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this activity reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LatesTravel rowItem = latestTravels.get(position);
            View row = convertView;
            // convertView is reused when given; otherwise the row is inflated without a parent
            // view.
            if (row == null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.prev_travel_row, null);
            }

            // Views are looked up on every call because a recycled row may have shown another
            // position.
            TextView starttime = (TextView) row.findViewById(R.id.prev_travels_starttime);
            TextView endtime = (TextView) row.findViewById(R.id.prev_travels_endtime);
            TextView id = (TextView) row.findViewById(R.id.prev_travels_id);
            TextView customer = (TextView) row.findViewById(R.id.prev_travels_customer);

            starttime.setText(formatDate(ApeFormat.dateTimeFormat(), rowItem.lahtoaika));
            // Start shows date and time, end only the clock time.
            endtime.setText(formatDate(ApeFormat.clockFormat(), rowItem.loppuaika));
            id.setText(rowItem.orderId);
            customer.setText(rowItem.customerName);

            // Tapping a row shows the full trip details in a dialog
            row.setOnClickListener(v -> {
                // rowItem is captured per call and the listener is replaced on every getView, so a
                // recycled row opens the trip it currently shows.
                LatesTravel mTravel = rowItem;
                View popup = getLayoutInflater().inflate(R.layout.dialog_prev_travel_info, null);

                TextView rowItemId =(TextView) popup.findViewById(R.id.dialog_prev_travel_id);
                TextView rowItemOrderId =(TextView) popup.findViewById(R.id.dialog_prev_travel_order_id);
                TextView rowItemCustCount =(TextView) popup.findViewById(R.id.dialog_prev_travel_cust_count);
                TextView rowItemCustomer =(TextView) popup.findViewById(R.id.dialog_prev_travel_customer);
                TextView rowItemDestination =(TextView) popup.findViewById(R.id.dialog_prev_travel_destination_address);
                TextView rowItemDuedate =(TextView) popup.findViewById(R.id.dialog_prev_travel_duedate);
                TextView rowItemEndTime =(TextView) popup.findViewById(R.id.dialog_prev_travel_endtime);
                TextView rowItemPhone =(TextView) popup.findViewById(R.id.dialog_prev_travel_phone);
                TextView rowItemPickup =(TextView) popup.findViewById(R.id.dialog_prev_travel_pickup_address);
                TextView rowItemSelite =(TextView) popup.findViewById(R.id.dialog_prev_travel_selite);
                TextView rowItemStartTime =(TextView) popup.findViewById(R.id.dialog_prev_travel_starttime);
                TextView rowItemSum =(TextView) popup.findViewById(R.id.dialog_prev_travel_sum);
                TextView rowItemType =(TextView) popup.findViewById(R.id.dialog_prev_travel_type);

                rowItemId.setText(mTravel.travelId);
                rowItemOrderId.setText(mTravel.orderId);
                rowItemCustCount.setText(String.valueOf(mTravel.customerCount));
                rowItemCustomer.setText(mTravel.customerName);
                rowItemDestination.setText(mTravel.kohdeOsoite);
                // All three dates use the no-year format, with null dates shown as empty text.
                rowItemDuedate.setText(formatDate(ApeFormat.dateTimeNoYearFormat(), mTravel.duedate));
                rowItemEndTime.setText(formatDate(ApeFormat.dateTimeNoYearFormat(), mTravel.loppuaika));
                rowItemPhone.setText(mTravel.customerPhone);
                rowItemPickup.setText(mTravel.noutoOsoite);
                rowItemSelite.setText(mTravel.selite);
                rowItemStartTime.setText(formatDate(ApeFormat.dateTimeNoYearFormat(), mTravel.lahtoaika));
                // Two decimals under the default locale, so the decimal separator follows the
                // device setting.
                rowItemSum.setText(String.format(Locale.getDefault(),"%.2f", mTravel.summa));
                rowItemType.setText(mTravel.tyyppi);

                // With a null listener, the positive button only dismisses the dialog.
                new AlertDialog.Builder(LatestTravelsActivity.this).setView(popup).setTitle(getString(R.string.trip_info)).
                        setPositiveButton(R.string.close_button, null).create().show();
            });


            return row;
        }
    }




}
