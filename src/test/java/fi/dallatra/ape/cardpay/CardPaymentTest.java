package fi.dallatra.ape.cardpay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card payments on the NETS terminal that AppGlobals opens for pciType 2 (the terminal is the
 * BAXI stand-in on the one bonded Bluetooth device), taken through NetsCardPaymentActivity as
 * PaymentActivity and RefundActivity start it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter())
                .setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:07:80:12:34:56")));
        try (FileOutputStream out = app.openFileOutput("client.conf", Context.MODE_PRIVATE)) {
            out.write("{\"pciType\":2,\"carId\":345}".getBytes(StandardCharsets.UTF_8));
        }
        AppGlobals.initialize(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        AppGlobals.deinitialize();
    }

    private NetsCardPaymentActivity start(boolean refund, boolean auto, int cents) {
        Intent intent = new Intent(app, NetsCardPaymentActivity.class);
        intent.putExtra("NetsCardPaymentActivity.Refund", refund);
        intent.putExtra("NetsCardPaymentActivity.Auto", auto);
        intent.putExtra("NetsCardPaymentActivity.Amt", cents);
        return Robolectric.buildActivity(NetsCardPaymentActivity.class, intent).setup().get();
    }

    // The terminal answers on its own thread; its events reach the UI through the main looper.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static String approvedReceipt(NetsCardPaymentActivity activity) throws Exception {
        final Button done = (Button) activity.findViewById(R.id.nets_card_payment_ok_success);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("NetsCardPaymentActivity.ResultRec");
    }

    @Test
    public void paymentIsApprovedAndReturnsTheTerminalReceipt() throws Exception {
        String receipt = approvedReceipt(start(false, true, 1250));
        assertTrue(receipt, receipt.contains("OSTO") && receipt.contains("12,50 EUR") && receipt.contains("HYVÄKSYTTY"));
    }

    @Test
    public void refundGoesToTheTerminalAsARefund() throws Exception {
        String receipt = approvedReceipt(start(true, true, 990));
        assertTrue(receipt, receipt.contains("PALAUTUS") && receipt.contains("9,90 EUR"));
    }

    @Test
    public void cancelStopsThePaymentOnTheTerminal() throws Exception {
        NetsCardPaymentActivity activity = start(false, false, 1250);
        activity.findViewById(R.id.nets_card_payment_ok).performClick();
        activity.findViewById(R.id.nets_card_payment_canc).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        waitFor(() -> "KESKEYTETTY".equals(AppGlobals.NetsPCI.getLastDisplay()));
        assertTrue(AppGlobals.NetsPCI.popReceiptBuffer().isEmpty());
    }
}
