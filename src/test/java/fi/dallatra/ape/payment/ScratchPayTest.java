package fi.dallatra.ape.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fi.dallatra.ape.*;
import fi.dallatra.ape.tds.Reservation;

import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchPayTest {
    AppDriver app;
    @Before public void setUp() throws Exception { app = new AppDriver(); app.login(); }
    @After public void tearDown() { app.stop(); }

    PaymentActivity pay(Reservation r) {
        MeterActivity meter = app.meterTrip();
        Intent pay = shadowOf(meter).getNextStartedActivityForResult().intent;
        pay.putExtra("reservation", r);
        return Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
    }
    Reservation res() {
        Reservation r = new Reservation();
        r.id = "5002"; r.apecomm = "apecomm0"; r.customerId = "2001"; r.customerName = "Helsingin kaupunki"; r.exportSystemId = "";
        r.routePoints = new ArrayList<>(); r.dataExtra1 = "2026-12-17"; r.dataExtra2 = "7";
        return r;
    }
    void receipt(Activity p) {
        Intent i = shadowOf(p).getNextStartedActivity();
        Receipt rc = Robolectric.buildActivity(Receipt.class, i).setup().get();
        System.out.println(((TextView) rc.findViewById(R.id.receiptLabel)).getText());
        System.out.println("FINISHING " + p.isFinishing());
    }

    @Test public void all() throws Exception {
        Reservation r;
        PaymentActivity p; Dialog d;
        if (false) {
        r = res(); r.billing = true;
        p = pay(r);
        p.findViewById(R.id.billingButton).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.billingBriefField)).setText("Sairaalamatka");
        d.findViewById(R.id.billingDialogOk).performClick();
        receipt(p);
        System.out.println("=== billing company via kela");
        AppDriver.waitFor("cust", () -> { try (android.database.Cursor c = AppGlobals.Database.getDatabase().rawQuery("SELECT * FROM customer_companies2", null)) { return c.getCount() > 0; } });
        p = pay(null);
        p.findViewById(R.id.payment_kela_button).performClick();
        p.findViewById(R.id.billingCompanyButton).performClick();
        d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.billing_custom_customer_spinner)).setSelection(2);
        d.findViewById(R.id.billing_custom_ok).performClick();
        receipt(p);
        }
        System.out.println("=== prepaid");
        r = res(); r.extraFlags = 1;
        p = pay(r);
        System.out.println("PEEK0 " + shadowOf(p).peekNextStartedActivity());
        p.findViewById(R.id.payment_prepaid_button).performClick();
        System.out.println("DLG " + ShadowDialog.getLatestDialog() + " " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("PEEK1 " + shadowOf(p).peekNextStartedActivity());
        Intent i = shadowOf(p).getNextStartedActivity();
        System.out.println("INTENT " + i + " " + i.getExtras());
        Receipt rc = Robolectric.buildActivity(Receipt.class, i).setup().get();
        rc.createReceipt();
        System.out.println("=== school");
        r = res(); r.listType = true; r.billing = true; r.contractPrice = 12;
        p = pay(r);
        p.findViewById(R.id.payment_school_button).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.school_dialog_ok).performClick();
        receipt(p);
        Thread.sleep(3000);
        for (standin.DispatchServer.Qsend q : app.dispatch.qsends()) System.out.println(q.file + " " + q.fields.get("summa") + " " + q.fields.get("maksutapa") + " " + q.fields.get("laskutusnumero") + " " + q.fields.get("asiakas_id") + " " + q.fields.get("selite")+ " " + q.fields.get("listatyyppi"));
    }
}
