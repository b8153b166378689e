/*
 * Two bonded Bluetooth devices, a card terminal and a printer, are set up before each test, and
 * the one test goes from choosing the terminal at login to a refund. The test restarts the app so
 * the terminal connects, runs a test payment from the settings dialog, logs in, pays a meter
 * trip's fare by card, prints the receipt on the terminal and refunds that payment. The helper
 * approved handles each of the three terminal screens: it takes the screen the caller started,
 * waits for approval, returns its result to the caller and gives back the terminal's receipt text.
 * The dispatch server's stored payment messages are checked after the payment and after the
 * refund.
 */
package fi.dallatra.ape.cardpay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.Receipt;
import fi.dallatra.ape.RefundActivity;
import fi.dallatra.ape.util.ApeFormat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.payment.PaymentTest.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NETS terminal chosen at login (the BAXI stand-in on the paired terminal; a receipt printer is
 * paired too) takes the fare of a meter trip, its receipt is printed on the terminal, and the payment is refunded
 * on the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        BluetoothDevice terminal = ShadowBluetoothDevice.newInstance("00:07:80:12:34:56");
        shadowOf(terminal).setName("iWL250-0123456");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Kuittitulostin");
        Application ctx = ApplicationProvider.getApplicationContext();
        // The bonded set is replaced as a whole, so these two are the only paired devices the app
        // can list.
        shadowOf(ctx.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(terminal, printer)));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The terminal screen the caller opened, until the terminal approves; Done gives the terminal's receipt back. */
    private static String approved(Activity caller, int cents) throws Exception {
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The amount travels in cents; the default of 0 makes a missing extra fail unless cents is
        // 0.
        assertEquals(cents, started.getIntExtra("NetsCardPaymentActivity.Amt", 0));
        NetsCardPaymentActivity nets = Robolectric.buildActivity(NetsCardPaymentActivity.class, started).setup().get();
        View done = nets.findViewById(R.id.nets_card_payment_ok_success);
        // waitFor idles the main looper every 50 ms for up to 1200 rounds, about 60 seconds,
        // before the assertion fails.
        AppDriver.waitFor("terminal approved", () -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        // The two activities were built separately, so the caller gets the terminal's result only
        // through this receiveResult call; without it the caller never sees the approval.
        shadowOf(caller).receiveResult(started, shadowOf(nets).getResultCode(), shadowOf(nets).getResultIntent());
        return shadowOf(nets).getResultIntent().getStringExtra("NetsCardPaymentActivity.ResultRec");
    }

    @Test
    public void cardPaymentOnTheTerminalIsPrintedThereAndRefunded() throws Exception {
        LoginActivity login = app.registerCar();
        shadowOf(login).clickMenuItem(R.id.action_paymentterminal_icon);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.paymentterminal_nets).performClick();
        choice.findViewById(R.id.paymentterminal_dlg_ok).performClick();
        LoginActivity again = app.restart(); // the terminal opens when the app starts
        AppDriver.waitFor("terminal connected", () -> AppGlobals.NetsPCI.isConnected());
        shadowOf(again).clickMenuItem(R.id.action_paymentterminal_icon); // status, then its OK leads to the settings
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.paymentterminal_nets).performClick();
        // a cleared amount field asks for a proper amount and starts no test payment
        while (shadowOf(again).getNextStartedActivity() != null) ; // the battery-optimisation prompt
        ((EditText) settings.findViewById(R.id.paymentterminal_test_amt)).setText("");
        // The earlier loop emptied the started-activity queue, so a null peek after this click
        // shows that the empty amount started no terminal screen.
        settings.findViewById(R.id.paymentterminal_test).performClick();
        assertEquals(again.getString(R.string.give_proper_amount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).peekNextStartedActivity());
        ((EditText) settings.findViewById(R.id.paymentterminal_test_amt)).setText("1230");
        // 1230 is in cents: approved checks that the started amount is 1230, and the slip shows it
        // as 12,30 EUR.
        settings.findViewById(R.id.paymentterminal_test).performClick();
        assertTrue(approved(again, 1230).contains("12,30 EUR"));
        MainActivity main = app.login();
        String carId = String.valueOf(AppDriver.session().CarId);
        // The wait ends once the HTTP server holds a terminal record for this car id, and its tsn
        // must then equal the serial the connected terminal reports.
        AppDriver.waitFor("terminal reported", () -> app.http.pages.terminal(carId) != null);
        assertEquals(AppGlobals.NetsPCI.getTerminalInfoPackage().TerminalSerialNo, app.http.pages.terminal(carId).get("tsn").getAsString());

        MeterActivity meter = app.meterTrip();
        Intent pay = shadowOf(meter).getNextStartedActivity();
        float fare = ((FeeCounter) pay.getSerializableExtra("feeCounter")).getAmountToPay();
        // Rounding absorbs float error: a fare of 8.5 gives 850 cents, and 12.299999 gives 1230
        // rather than 1229.
        int cents = Math.round(fare * 100);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        payment.findViewById(R.id.cardButton).performClick();
        String slip = approved(payment, cents);
        // The expected amount is built from cents with a comma, for example 850 becomes "8,50 EUR"
        // and 5 becomes "0,05 EUR".
        assertTrue(slip, slip.contains("OSTO") && slip.contains(String.format(Locale.ROOT, "%d,%02d EUR", cents / 100, cents % 100)));
        assertTrue(payment.isFinishing());

        Receipt receipt = AppDriver.next(payment, Receipt.class);
        String text = ((TextView) receipt.findViewById(R.id.receiptLabel)).getText().toString();
        // The receipt starts with the whole terminal slip followed by the KUITTI line; in the
        // pattern, (?s) lets . cross newlines, and " +" matches the padding before the amount and
        // the payment method.
        assertTrue(text, text.startsWith(slip + "\nKUITTI\n"));
        assertTrue(text, text.matches("(?s).*\nSUMMA +" + ApeFormat.moneyFormat().format(fare) + "\n.*\nMaksutapa +Kortti\n.*"));
        receipt.findViewById(R.id.receipt_print_button).performClick();
        File paper = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "baxi-paper.txt");
        AppDriver.waitFor("printed on the terminal", () -> paper.length() > 0);
        // The printed copy must match the on-screen receipt exactly, byte for byte, as UTF-8.
        assertEquals(text, new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8));
        DispatchServer.Qsend paid = kept(app, "payment_");
        assertEquals("Korttimaksu", paid.fields.get("maksutapa"));
        // The dispatch fields use Locale.US, so a fare of 8.5 is "8.50" with a point, unlike the
        // comma on the slip.
        assertEquals(String.format(Locale.US, "%.2f", fare), paid.fields.get("summa"));

        main.onRefund(null);
        RefundActivity refund = AppDriver.next(main, RefundActivity.class);
        // The receipt number is the text between the first and second slash of kuitti_id; for
        // "A/123" it is "123".
        String number = paid.fields.get("kuitti_id").split("/")[1];
        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText(number);
        refund.findViewById(R.id.refund_card).performClick();
        refund.findViewById(R.id.refund_make_button).performClick();
        // The refund starts the terminal screen later, so the wait only peeks and leaves the
        // intent queued for approved to take.
        AppDriver.waitFor("refund on the terminal", () -> {
            Intent next = shadowOf(refund).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(NetsCardPaymentActivity.class.getName());
        });
        // The same cents as the payment, because the refund returns the whole fare.
        assertTrue(approved(refund, cents).contains("PALAUTUS"));
        DispatchServer.Qsend back = kept(app, "payment_" + number + "H");
        // The refund message id adds "H" after the receipt number; its sum is the negative fare,
        // for example "-8.50", and travel_id must equal the payment's.
        assertEquals(String.format(Locale.US, "%.2f", -fare), back.fields.get("summa"));
        assertEquals("Korttimaksu", back.fields.get("maksutapa"));
        assertEquals(paid.fields.get("travel_id"), back.fields.get("travel_id"));
        assertTrue(refund.isFinishing());
    }
}
