package fi.dallatra.ape.payment;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.Receipt;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeFormat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fare of a meter trip paid in cash with a bonus card: the receipt, stored and e-mailed, the payment
 * and bonus events the stand-in keeps, and the meter ending the trip once nothing remains.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Login is left to each test rather than done here.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The first event the stand-in keeps whose queue file starts with prefix, once it has come. */
    public static DispatchServer.Qsend kept(AppDriver app, String prefix) throws InterruptedException {
        AppDriver.waitFor(prefix + " kept", () -> app.dispatch.qsends().stream().anyMatch(q -> q.file.startsWith(prefix)));
        return app.dispatch.qsends().stream().filter(q -> q.file.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void cashPaymentAfterAMeterTripGivesTheReceiptAndEndsTheTrip() throws Exception {
        app.login();
        MeterActivity meter = app.meterTrip();
        Intent pay = shadowOf(meter).getNextStartedActivityForResult().intent;
        // The fare is the amount to pay from the FeeCounter the meter passed on.
        float fare = ((FeeCounter) pay.getSerializableExtra("feeCounter")).getAmountToPay();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();

        payment.openBonusDialog(null);
        Dialog bonus = ShadowDialog.getLatestDialog();
        ((EditText) bonus.findViewById(R.id.payment_bonuscard_number)).setText("987654321");
        ((EditText) bonus.findViewById(R.id.payment_bonuscard_code)).setText("4321");
        bonus.findViewById(R.id.payment_bonuscard_ok).performClick();
        payment.findViewById(R.id.cashButton).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        ((EditText) cash.findViewById(R.id.cashField)).setText("20");
        // The change is 20 less the fare in the default locale, for example 1.20 for a fare of
        // 18.80.
        assertEquals(String.format(Locale.getDefault(), "%.2f", 20 - fare), ((TextView) cash.findViewById(R.id.cashBackSum)).getText().toString());
        cash.findViewById(R.id.cashDialogOk).performClick();

        // The receipt is started for a result here, unlike on the paths that PaymentRulesTest
        // passes with forResult false.
        Intent shown = shadowOf(payment).getNextStartedActivityForResult().intent;
        Receipt receipt = Robolectric.buildActivity(Receipt.class, shown).setup().get();
        String text = ((TextView) receipt.findViewById(R.id.receiptLabel)).getText().toString();
        String sum = ApeFormat.moneyFormat().format(fare);
        // (?s) lets ".*" span lines. The SUMMA, KÄTEINEN and TAKAISIN lines must follow one
        // another exactly.
        assertTrue(text, text.matches("(?s).*\nSUMMA +" + sum + "\nKÄTEINEN +20,00\nTAKAISIN +" + ApeFormat.moneyFormat().format(20 - fare) + "\n.*"));
        // Takes the first receipt file listed, on the basis that this trip stored only one.
        File stored = new File(ApplicationProvider.getApplicationContext().getFilesDir(), AppGlobals.AFS.storageListFiles("receipt_")[0]);
        assertEquals(text, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

        DispatchServer.Qsend event = kept(app, "payment_");
        assertEquals(String.format(Locale.US, "%.2f", fare), event.fields.get("summa"));
        assertEquals("kateinen", event.fields.get("maksutapa"));
        assertEquals(text, event.fields.get("kuitti_teksti"));
        DispatchServer.Qsend bonusEvent = kept(app, "pb_");
        assertEquals("987654321", bonusEvent.fields.get("kortti"));
        assertEquals("4321", bonusEvent.fields.get("koodi"));

        receipt.sendReceiptByEmail(null);
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.send_email_address)).setText("asiakas@example.com");
        email.findViewById(R.id.email_dialog_send).performClick();
        // Sent[1] holds the address and sent[2] the receipt text in Base64, which must decode as
        // UTF-8 to the receipt shown.
        String[] sent = app.dispatch.awaitReceived("SEND_EMAIL", 1, 20000);
        assertEquals("asiakas@example.com", sent[1]);
        assertEquals(text, new String(Base64.getDecoder().decode(sent[2]), StandardCharsets.UTF_8));

        // nothing remains: the payment screen closes with the counter and the meter ends the trip
        assertTrue(payment.isFinishing());
        shadowOf(meter).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // The travel event must carry the same travel_id as the payment.
        assertEquals(event.fields.get("travel_id"), kept(app, "travel_").fields.get("travel_id"));
        assertTrue(meter.isFinishing());
        assertEquals(TDS.CAR_AVAILABLE, AppGlobals.TDS.getCarState());
    }
}
