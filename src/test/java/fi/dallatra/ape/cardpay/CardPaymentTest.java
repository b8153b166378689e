package fi.dallatra.ape.cardpay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.Receipt;
import fi.dallatra.ape.RefundActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import standin.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card payment on the NETS terminal chosen at login (the BAXI stand-in on the paired terminal, with a
 * receipt printer paired too): paid after a meter trip, the receipt printed, and the payment refunded.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        Application ctx = ApplicationProvider.getApplicationContext();
        BluetoothDevice terminal = ShadowBluetoothDevice.newInstance("00:07:80:12:34:56");
        shadowOf(terminal).setName("iWL250-0123456");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Kuittitulostin");
        shadowOf(ctx.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(terminal, printer)));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The terminal's screen until it approves the transaction; then Done gives its receipt to the caller. */
    private static Intent approved(Activity caller) throws Exception {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        NetsCardPaymentActivity nets = Robolectric.buildActivity(NetsCardPaymentActivity.class, started).setup().get();
        View done = nets.findViewById(R.id.nets_card_payment_ok_success);
        try { AppDriver.waitFor("terminal approved", () -> done.getVisibility() == View.VISIBLE); } finally {
            System.out.println("DISPLAY " + ((TextView) nets.findViewById(R.id.nets_card_payment_display)).getText() + " ERR " + AppGlobals.NetsPCI.getLastError() + " amt " + started.getExtras());
        }
        done.performClick();
        shadowOf(caller).receiveResult(started, shadowOf(nets).getResultCode(), shadowOf(nets).getResultIntent());
        return started;
    }

    @Test
    public void cardPaymentOnTheTerminalIsPrintedAndRefunded() throws Exception {
        LoginActivity login = app.registerCompany();
        shadowOf(login).clickMenuItem(R.id.action_paymentterminal_icon);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.paymentterminal_nets).performClick();
        choice.findViewById(R.id.paymentterminal_dlg_ok).performClick();
        app.restart();
        MainActivity main = app.login();
        AppDriver.waitFor("terminal connected", () -> AppGlobals.NetsPCI.isConnected());

        MeterActivity meter = app.meterTrip();
        Intent pay = shadowOf(meter).getNextStartedActivityForResult().intent;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        payment.findViewById(R.id.cardButton).performClick();
        approved(payment);
        Receipt receipt = AppDriver.next(payment, Receipt.class);
        String text = ((TextView) receipt.findViewById(R.id.receiptLabel)).getText().toString();
        System.out.println(text);
        receipt.findViewById(R.id.receipt_print_button).performClick();
        File paper = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "baxi-paper.txt");
        AppDriver.waitFor("printed on the terminal", () -> paper.length() > 0);
        for (DispatchServer.Qsend q : app.dispatch.qsends()) System.out.println(q.file + " " + q.fields.get("summa") + " " + q.fields.get("maksutapa"));

        AppDriver.waitFor("payment kept", () -> app.dispatch.qsends().stream().anyMatch(q -> q.file.startsWith("payment_2_")));
        main.onRefund(null);
        RefundActivity refund = AppDriver.next(main, RefundActivity.class);
        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText("2");
        refund.findViewById(R.id.refund_card).performClick();
        while (shadowOf(refund).getNextStartedActivityForResult() != null) ;
        refund.findViewById(R.id.refund_make_button).performClick();
        AppDriver.waitFor("refund on the terminal", () -> shadowOf(refund).peekNextStartedActivityForResult() != null);
        approved(refund);
        AppDriver.waitFor("refund kept", () -> app.dispatch.qsends().stream().anyMatch(q -> q.file.startsWith("payment_2H")));
        for (DispatchServer.Qsend q : app.dispatch.qsends()) System.out.println(q.file + " " + q.fields.get("summa") + " " + q.fields.get("maksutapa"));
    }
}
