/*
 * Takes a total from the "totalSum" intent extra, lets the user enter a discount as a percent or a
 * euro amount, and shows the resulting sum live. Each edit calls changeSum, which recomputes the
 * sum and calls checkDiscountPercent; that method shows a reason field and sets infoNeeded when
 * the discount exceeds 20% of the total. okClicked checks the limits and the reason. It returns
 * discount, unitPercent and brief with RESULT_OK, or RESULT_CANCELED when the discount is zero,
 * negative or unparsable. The back key is disabled, so only OK or cancel close the screen.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Asetetaan alennus välisummasta (jo määritetty).
 * Voidaan kysyä lisätietoa jos yli 20% alennus.
 *
 */
public class DiscountActivity extends Activity {
    private static final Logger log = Logger.getLogger(DiscountActivity.class);

    /**
     * Taken from the intent extra and 0 when the extra is absent.
     */
    private float totalSum;
    private TextView totalSumText;
    private TextView discountSum;
    private EditText discountAmount;
    private EditText discountInfo;
    private TextView discountInfoLabel;
    private Button okButton;
    private Button unitButton; // €,%
    /**
     * True means the entry is read as a percent; changeUnit toggles it together with the button
     * label.
     */
    private boolean unitPercent = true;
    /**
     * Set by checkDiscountPercent and cleared when the entry is emptied. While it is true, okClicked demands a reason.
     */
    private boolean infoNeeded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_discount);

        discountAmount = (EditText)findViewById(R.id.discountAmount);
        discountSum = (TextView)findViewById(R.id.discountSum);

        totalSum = getIntent().getFloatExtra("totalSum", 0);

        totalSumText = (TextView) findViewById(R.id.discountTotalSum);
        String priceString =  String.format(Locale.getDefault(),"%.2f", totalSum) + " €";
        totalSumText.setText(priceString);
        discountSum.setText(priceString);

        unitButton = (Button)findViewById(R.id.discountUnitButton);
        okButton = (Button)findViewById(R.id.discountOkButton);

        discountInfoLabel = (TextView)findViewById(R.id.discountInfoLabel);
        discountInfo = (EditText)findViewById(R.id.discountInfo);
        
        // onTextChanged fires on every keystroke, so the shown sum tracks the entry as it is
        // typed.
        discountAmount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changeSum();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }

    /**
     * The same typed number is reinterpreted, e.g. "10" goes from 10 % to 10 €; a
     * NumberFormatException from non-numeric text is caught and logged.
     */
    public void changeUnit(View view) {
        if (unitPercent) {
            unitPercent = false;
            unitButton.setText("€");
        } else {
            unitPercent = true;
            unitButton.setText("%");
        }
        changeSum();
        try {
            if (discountAmount.length() > 0)
                checkDiscountPercent();
        } catch (NumberFormatException ex) { log.error(ex); }
    }

    private void changeSum() {
        try {
            if (discountAmount.length() > 0) {
                // Remaining percent, e.g. typing 25 gives 75.
                float amount = 100f - Float.valueOf(String.valueOf(discountAmount.getText()));
                if (unitPercent) {
                    // E.g. total 80 with 25 % off gives 80 * 0.75 = 60.00; a discount over 100 %
                    // would go negative and is clamped to 0.
                    float total = totalSum * (amount / 100f);
                    if (total < 0) total = 0;
                  
                    //Pyöristetään oikein
                    BigDecimal bd = new BigDecimal(Float.toString(total));
                    bd = bd.setScale(2, RoundingMode.HALF_UP);
                    total = bd.floatValue();

                    String priceString = String.format(Locale.getDefault(),"%.2f", total)+  " €";
                    discountSum.setText(priceString);
                } else {
                    // Despite its name, this holds the remaining sum, e.g. 80 - 100 is clamped to
                    // 0.00.
                    float discount = totalSum - Float.parseFloat(String.valueOf(discountAmount.getText()));
                    if (discount < 0) discount = 0;
                    String priceString = String.format(Locale.getDefault(),"%.2f", discount) + " €";
                    discountSum.setText(priceString);
                }
                checkDiscountPercent();
            } else {
                // An empty entry hides the reason field, clears the requirement and shows the full
                // total again.
                discountInfoLabel.setVisibility(View.INVISIBLE);
                discountInfo.setVisibility(View.INVISIBLE);
                infoNeeded = false;
                String priceString = String.format(Locale.getDefault(), "%.2f", totalSum) + " €";
                discountSum.setText(priceString);
            }
        } catch (Exception ex) { log.error(ex); }
    }

    public void okClicked(View view) {
        float discount = 0;
        try {
            // Empty or non-numeric text leaves discount at 0, which ends in RESULT_CANCELED below.
            discount = Float.parseFloat(String.valueOf(discountAmount.getText()));
        } catch (Exception ex) {
            //ei numero
        }
        
        //Alennus ei saa olla yli 100%
        if (unitPercent){
        	// Percent mode rejects values above 100, and euro mode rejects values above the total;
        	// both show the same message.
        	if (discount > 100){
        		Toast.makeText(this, "Alennus ei voi olla yli 100%", Toast.LENGTH_SHORT).show();
        		return;
        	}
        } else {
        	if (discount > totalSum){
        		Toast.makeText(this, "Alennus ei voi olla yli 100%", Toast.LENGTH_SHORT).show();
        		return;
        	}
        }
        
        if(infoNeeded){
        	// The reason needs at least 10 characters after trimming.
        	if(discountInfo.getText().toString().trim().length() < 10){
        		Toast.makeText(this, R.string.discount_info_needed, Toast.LENGTH_SHORT).show();
        		return;
        	}
        }


        Intent intent = new Intent();
        // Zero and negative values both return RESULT_CANCELED without extras, e.g. "-5" passes
        // the checks above and ends here.
        if (discount > 0) {
            intent.putExtra("discount", discount);
            intent.putExtra("unitPercent", unitPercent);
            // Holds whatever is in the reason field, even while it is hidden.
            intent.putExtra("brief", discountInfo.getText().toString());
            setResult(RESULT_OK, intent); // Activity.RESULT_OK
            finish();
        } else {
            setResult(RESULT_CANCELED, intent); //Activity.RESULT_CANCELED
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_discount, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The threshold is 20 % in both modes; euro amounts are converted first, e.g. 30 € of 120 € is
     * 25 %, so a reason is required. Non-numeric text throws NumberFormatException, which the
     * callers catch.
     */
    public void checkDiscountPercent() {
        if (unitPercent) {
            if (Float.valueOf(String.valueOf(discountAmount.getText())) > 20) {
                discountInfoLabel.setVisibility(View.VISIBLE);
                discountInfo.setVisibility(View.VISIBLE);
                infoNeeded = true;
            } else {
                discountInfoLabel.setVisibility(View.INVISIBLE);
                discountInfo.setVisibility(View.INVISIBLE);
                infoNeeded = false;
            }
        } else {
            if ((Float.valueOf(String.valueOf(discountAmount.getText())) / totalSum * 100f) > 20) {
                discountInfoLabel.setVisibility(View.VISIBLE);
                discountInfo.setVisibility(View.VISIBLE);
                infoNeeded = true;
            } else {
                discountInfoLabel.setVisibility(View.INVISIBLE);
                discountInfo.setVisibility(View.INVISIBLE);
                infoNeeded = false;
            }
        }
    }
    
    /**
     * Returns RESULT_CANCELED without extras, whatever has been entered.
     */
    public void cancel(View v){
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
        
    /**
     * Overridden empty, so the back key does nothing.
     */
    @Override
	public void onBackPressed() {
        //Ei tee mitään
    }

}
