/*
 * Refunds an earlier fare, by cash or by card, from a receipt number the user types. Pressing the
 * refund button checks the input, registers a receipt-lookup handler on the shared comm object and
 * asks for the receipt. The handler's reply goes to makeRefundPhase2. For cash it records a
 * negative payment event at once; for card it starts the card payment activity in refund mode.
 * When that activity returns OK, onActivityResult records the matching negative card payment from
 * state kept in fields, which survive recreation through the saved-instance bundle.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;

import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RefundActivity extends BaseActivity {

    private EditText etReceiptId;
    private TextView tvReceiptPrefix;
    private EditText etComment;
    private Button btnMakeRefund;

    private Logger log;
    private ApeComm comm;
    private RadioButton rbCard;
    private RadioButton rbCash;
    /**
     * Car id of the current session; it is the prefix of every receipt id, as in "car/receipt".
     */
    private int my_carId;

    /**
     * Request code given to startActivityForResult when the card refund is launched.
     */
    private int ACTIVITYRESULT_CARDREFUND = 10;
    /**
     * Lookup state that onActivityResult needs after the card activity returns; these fields are
     * saved and restored with the instance state.
     */
    private String mPaymentId = null;
    private String mTravelId = null;
    private int mPID = 0;
    private float mSum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        log = LogManager.getLogger("RefundActivity");
        comm = AppGlobals.Comm.get("apecomm0");

        my_carId = comm.getSessionInfo().CarId;

        rbCard = (RadioButton) findViewById(R.id.refund_card);
        rbCash = (RadioButton) findViewById(R.id.refund_cash);
        etReceiptId = (EditText) findViewById(R.id.refund_receipt_id);
        tvReceiptPrefix = (TextView) findViewById(R.id.refund_receipt_id_prefix);
        btnMakeRefund = (Button) findViewById(R.id.refund_make_button);
        etComment = (EditText)findViewById(R.id.refund_brief);

        // Shows e.g. "Kuitti numero 12/", so the user types only the number after the slash.
        tvReceiptPrefix.setText(String.format("Kuitti numero %d/", my_carId));

        // Restores the in-flight refund state, for instance when the activity was recreated while
        // the card payment activity was in front.
        if (savedInstanceState != null) {
            my_carId = savedInstanceState.getInt("my_carId");
            mPaymentId = savedInstanceState.getString("mPaymentId");
            mTravelId = savedInstanceState.getString("mTravelId");
            mPID = savedInstanceState.getInt("mPID");
            mSum = savedInstanceState.getFloat("mSum");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("my_carId", my_carId);
        outState.putString("mPaymentId", mPaymentId);
        outState.putString("mTravelId", mTravelId);
        outState.putInt("mPID", mPID);
        outState.putFloat("mSum", mSum);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates input, then starts an asynchronous receipt lookup whose answer continues in
     * makeRefundPhase2 through the handler set below.
     */
    public void onMakeRefund(View v) {

        int receiptId = 0;
        // A one-element array lets the anonymous handler read the refund type, which is assigned
        // only after the handler is created.
        final String [] rtype = new String[1];
        // Empty or non-numeric input fails to parse, shows an error toast and sends no request.
        try {receiptId = Integer.parseInt(etReceiptId.getText().toString());}
        catch (Exception ex) {
            Toast.makeText(this, "VIRHE: Syötä kuitin numero", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cash refunds need an explanation of at least 10 characters; card refunds need none.
        if (rbCash.isChecked() && etComment.getText().length() < 10) {
            Toast.makeText(this, "VIRHE: Käteishyvitystä varten tulee kirjoittaa selvitys hyvityksen syystä!", Toast.LENGTH_LONG).show();
            return;
        }

        // Replaces any earlier handler; a TravelID of "NOTFOUND" re-enables the button and reports
        // that no receipt matched.
        comm.setGetReceiptHandler(new IApeCommHandler() {
            @Override
            public void handleGetReceipt(String TravelID, float price) {
                log.debug("handleGetReceipt: " + TravelID + " " + price);
                if (!TravelID.equals("NOTFOUND")) {
                    makeRefundPhase2(TravelID, price, rtype[0]);
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnMakeRefund.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "Kuittia ei löytynyt annetulla ID:llä.", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });

        try {
            // E.g. car 12 and receipt 345 give "12/345".
            mPaymentId = String.format("%d/%d", my_carId, receiptId);
            mPID = receiptId;
            if (rbCard.isChecked())
            {
                // The type is stored before the request is sent, so the callback finds it already
                // set.
                rtype[0] = "Korttimaksu";
                comm.GetReceipt(mPaymentId, "Korttimaksu");
            }
            else if (rbCash.isChecked())
            {
                rtype[0] = "kateinen";
                comm.GetReceipt(mPaymentId, "kateinen");
            }
            else
            {
                // With no type chosen, the catch below shows this message and the button stays
                // enabled.
                throw new Exception("Valitse hyvityksen tyyppi");
            }

            // Reached only after a request was sent; the button stays disabled until a failure
            // path or a card result re-enables it.
            btnMakeRefund.setEnabled(false);
        }
        catch (Exception ex)
        {
            log.error("refund",ex);
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void makeRefundPhase2(String travelId, float price, String rtype) {
        if (rtype.equals("kateinen")) {
            log.debug("Hyvitetaan kateinen " + travelId + " " + price);
            // Refund id from car id, receipt number and the suffix "H"; it names both the payment
            // event and the queued file.
            ID refundId = new ID(my_carId, mPID, "H");
            // The refund is stored as a payment event with the negated price.
            String cashPayment = AppGlobals.TPM.createPaymentEvent(refundId.FullId, new Date(), -price, 0, 0, 0, 0, "kateinen", etComment.getText().toString(),
                    travelId, "", Alv.getAlv1(), 0, "", 0, 0, "");

            comm.queueSaveFile_QSEND("payment_", String.valueOf(refundId.Id) + "H", cashPayment);
            final RefundActivity self = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    etReceiptId.setText("");
                    etComment.setText("");
                    ApeAndroid.showDialogOk("Käteishyvitys", "Käteishyvitys suoritettu onnistuneesti.",self);
                }
            });
        }
        else if (rtype.equals("Korttimaksu") && AppGlobals.NetsPCI != null) {
            // Kept in fields because the result arrives later in onActivityResult.
            mTravelId = travelId;
            mSum = price;

            Intent intent = new Intent(getApplicationContext(), NetsCardPaymentActivity.class);
            intent.putExtra("NetsCardPaymentActivity.Refund", true);
            intent.putExtra("NetsCardPaymentActivity.Auto", true);
            // Euros to whole cents, rounded: 8.90 is 889.99994 as a float.
            intent.putExtra("NetsCardPaymentActivity.Amt", Math.round(price * 100)); // cents
            startActivityForResult(intent, ACTIVITYRESULT_CARDREFUND);
        }
        else {
            log.warn("Card payment module not available for refund " + travelId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnMakeRefund.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Korttimaksumoduuli ei ole käytettävissä.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, writes the negative card payment from the stored fields and closes;
        // otherwise re-enables the button for another try.
        if (resultCode == RESULT_OK) {
            try {
                log.debug("Hyvitetty korttimaksu " + mTravelId + " " + mSum);
                ID refundId = new ID(my_carId, mPID, "H");
                String cardPayment = AppGlobals.TPM.createPaymentEvent(refundId.FullId, new Date(), -mSum, 0, 0, 0, 0, "Korttimaksu", etComment.getText().toString(),
                        mTravelId, "", Alv.getAlv1(), 0, "", 0, 0, "");
                comm.queueSaveFile_QSEND("payment_", String.valueOf(refundId.Id) + "H", cardPayment);
                finish();
            } catch (Exception ex) {
                log.error("writing cardpayment refund payment", ex);
            }
        } else {
            log.warn("Card refund did not succeed.");
            btnMakeRefund.setEnabled(true);
        }
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler so that a late lookup reply does not reach this destroyed activity.
        comm.setGetReceiptHandler(null);
    }
}
