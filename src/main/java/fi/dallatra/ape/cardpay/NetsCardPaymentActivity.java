/*
 * Registers itself as the listener of the shared NETS service, shows the terminal info and the
 * connection state, and then starts the transaction when the Start button is pressed or when auto
 * mode is set. The service reports progress through the three listener methods on the terminal's
 * thread, so each one moves its view changes onto the UI thread. The Start button is disabled
 * while a transaction runs and enabled again on failure. Approval swaps in the Done button.
 * onDestroy stops the poll and detaches the listener.
 */
package fi.dallatra.ape.cardpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;

import java.util.Locale;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Takes a card payment or refund of "NetsCardPaymentActivity.Amt" cents on the NETS terminal
 * (AppGlobals.NetsPCI). With "NetsCardPaymentActivity.Auto" the transaction starts at once. After
 * an approval the Done button returns RESULT_OK with the terminal's receipt text in
 * "NetsCardPaymentActivity.ResultRec"; Cancel returns RESULT_CANCELED.
 */
public class NetsCardPaymentActivity extends Activity implements IPaymentTransactionListener {

    private Logger log;
    private NetsCardPaymentService nets;
    private boolean refund;
    private int amountCents;
    private final Handler handler = new Handler();

    private ImageView ivConn;
    private TextView tvConn;
    private TextView tvTermInfo;
    private TextView tvDisplay;
    private CheckBox cbForceOffline;
    private EditText etAuthCode;
    private Button btnOk;
    private Button btnSuccess;
    private Button btnCancel;

    // The connection state is shown once a second, as on the login screen.
    private final Runnable connectionPoll = new Runnable() {
        @Override
        public void run() {
            boolean connected = nets.isConnected();
            // The icon is check when connected, no_entry when the service reports a fatal failure,
            // and warning otherwise.
            ivConn.setImageResource(connected ? R.drawable.check : nets.failedFatally() ? R.drawable.no_entry : R.drawable.warning);
            tvConn.setText(connected ? "Maksupääte yhdistetty" : "Ei yhteyttä maksupäätteeseen");
            // The poll schedules itself again, so it runs until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nets_card_payment);
        log = LogManager.getLogger("NetsCardPaymentActivity");
        nets = AppGlobals.NetsPCI;

        refund = getIntent().getBooleanExtra("NetsCardPaymentActivity.Refund", false);
        // The amount is in cents: 1250 appears in the amount label as 12.50, with the decimal
        // separator of the default locale.
        amountCents = getIntent().getIntExtra("NetsCardPaymentActivity.Amt", 0);
        // A refund is labelled as such even when TestPmt is also set.
        String what = refund ? "Palautus" : getIntent().getBooleanExtra("NetsCardPaymentActivity.TestPmt", false) ? "Testimaksu" : "Korttimaksu";

        ivConn = (ImageView) findViewById(R.id.nets_card_payment_connicon);
        tvConn = (TextView) findViewById(R.id.nets_card_payment_conntext);
        tvTermInfo = (TextView) findViewById(R.id.nets_card_payment_terminfo);
        tvDisplay = (TextView) findViewById(R.id.nets_card_payment_display);
        cbForceOffline = (CheckBox) findViewById(R.id.nets_card_payment_forceoffline);
        etAuthCode = (EditText) findViewById(R.id.nets_card_payment_authcode);
        btnOk = (Button) findViewById(R.id.nets_card_payment_ok);
        btnSuccess = (Button) findViewById(R.id.nets_card_payment_ok_success);
        btnCancel = (Button) findViewById(R.id.nets_card_payment_canc);

        ((TextView) findViewById(R.id.nets_card_payment_amount)).setText(String.format(Locale.getDefault(), "%s %.2f €", what, amountCents / 100.0));
        // An offline payment with an auth code is possible only for a purchase.
        findViewById(R.id.nets_card_payment_offlinegroup).setVisibility(refund ? View.GONE : View.VISIBLE);

        // The listener is set before the auto start below, so callbacks from that transaction
        // already reach this activity.
        nets.setListener(this);
        // Shows terminal info that is already known. If the service has none yet, the label is
        // left unchanged.
        onTerminalReady();
        // The first run is direct, so the state appears immediately instead of after one second.
        connectionPoll.run();

        if (getIntent().getBooleanExtra("NetsCardPaymentActivity.Auto", false)) {
            // The view argument is not used, so null is passed.
            onStartPayment(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(connectionPoll);
        nets.setListener(null);
    }

    public void onStartPayment(View view) {
        // Receipt text left from an earlier transaction is dropped, so the result holds only this one.
        nets.popReceiptBuffer();
        boolean started;
        // A refund takes priority. Otherwise the offline checkbox decides, and that checkbox can
        // only be reached for purchases because its group is hidden for refunds.
        if (refund) {
            started = nets.doRefund(amountCents);
        } else if (cbForceOffline.isChecked()) {
            started = nets.doPayOffline(amountCents, etAuthCode.getText().toString());
        } else {
            started = nets.doPay(amountCents);
        }
        log.info((refund ? "Refund " : "Payment ") + amountCents + " started: " + started + " " + nets.getLastError());
        // While the transaction runs, Start stays disabled; onCardPaymentFinished(false) enables
        // it again.
        if (started) {
            btnOk.setEnabled(false);
        } else {
            // The start failed, so the error is shown and Start stays enabled for another try.
            tvDisplay.setText(nets.getLastError());
        }
    }

    public void onPaymentDone(View view) {
        Intent result = new Intent();
        // The buffer was emptied at start, so it now holds only this transaction's receipt text.
        result.putExtra("NetsCardPaymentActivity.ResultRec", nets.popReceiptBuffer());
        setResult(RESULT_OK, result);
        finish();
    }

    public void onCancelPayment(View view) {
        // The caller gets RESULT_CANCELED whatever the terminal does with the cancel request.
        nets.cancelPayment();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCardPaymentFinished(final boolean success, final String stanAuth) {
        log.info("Card payment finished: " + success + " " + stanAuth);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // After approval, OK and Cancel are hidden, so the only way out is Done with
                    // the receipt.
                    btnOk.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnSuccess.setVisibility(View.VISIBLE);
                } else {
                    // After a failure, the same screen can start a new attempt.
                    btnOk.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onDisplayCardPaymentText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDisplay.setText(text);
            }
        });
    }

    @Override
    public void onTerminalReady() {
        // Read on the calling thread; only the text update is posted to the UI thread.
        final PaymentTerminalInfoPackage info = nets.getTerminalInfoPackage();
        if (info != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvTermInfo.setText(info.toString());
                }
            });
        }
    }
}
