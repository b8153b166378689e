package fi.dallatra.ape.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.DiscountActivity;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.Receipt;
import fi.dallatra.ape.RefundActivity;
import fi.dallatra.ape.util.ApeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payment rules that can go wrong, each on the fare of a meter trip: shares and the KELA split, the discount
 * screen, a changed sum, the tax choice, the VIP card the stand-in checks, and refunds it does not find.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * A new driver is created and logged in before each test, and stopped after it, so no test
     * sees another test's events.
     */
    private AppDriver app;
    /**
     * These three fields are set by payment() and hold the latest trip only. tripEnded hands the
     * payment result back to this meter with this intent, and fare is the amount to pay that the
     * meter passed on.
     */
    private MeterActivity meter;
    private Intent pay;
    private float fare;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.login();
        // Waits until the car configuration has arrived, with changeSumVisible at 1, before any
        // test builds a payment screen. The change-sum button that discountChangedSumAndTaxChoice
        // asserts is shown depends on this.
        AppDriver.waitFor("car configuration", () -> AppGlobals.Conf.optInt("changeSumVisible") == 1);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private PaymentActivity payment() {
        // Each call runs a fresh meter trip, so a test that calls payment() twice pays a second
        // fare.
        meter = app.meterTrip();
        pay = shadowOf(meter).getNextStartedActivityForResult().intent;
        // The fare is read from the FeeCounter extra of the intent the meter started for a result,
        // not from the screen. This keeps the expected sums independent of how the total is
        // formatted.
        fare = ((FeeCounter) pay.getSerializableExtra("feeCounter")).getAmountToPay();
        return Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
    }

    private static String total(PaymentActivity payment) {
        return ((TextView) payment.findViewById(R.id.paymentTotalSum)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String money(float euros) {
        // Gives the form the total label takes in this test environment, for example 12.5f becomes
        // "$12.50", so assertions can compare it directly with total(payment).
        return String.format(Locale.US, "$%.2f", euros);
    }

    /** Cash for the amount shown; the receipt it opens, which queues the payment event. */
    private static Receipt cash(PaymentActivity payment) {
        // Confirms the cash dialog without typing an amount, which pays the amount shown on the
        // screen.
        payment.findViewById(R.id.cashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cashDialogOk).performClick();
        return receipt(payment, true);
    }

    /** The receipt the payment screen opened, closed again (its result goes back if it was asked for). */
    private static Receipt receipt(Activity from, boolean forResult) {
        // Takes the next started intent, so every receipt the screen opens must be consumed here
        // in order.
        Intent shown = shadowOf(from).getNextStartedActivity();
        Receipt receipt = Robolectric.buildActivity(Receipt.class, shown).setup().get();
        // A cancelled result goes back only when the payment screen waited for one. The KELA
        // billing path calls this with false, so no result is delivered there.
        if (forResult) shadowOf(from).receiveResult(shown, Activity.RESULT_CANCELED, null);
        return receipt;
    }

    private List<DispatchServer.Qsend> payments(int count) throws InterruptedException {
        List<DispatchServer.Qsend> l = new ArrayList<>();
        AppDriver.waitFor(count + " payments kept", () -> {
            l.clear();
            for (DispatchServer.Qsend q : app.dispatch.qsends()) if (q.file.startsWith("payment_")) l.add(q);
            return l.size() >= count;
        });
        return l;
    }

    /** The trip ends once the payment screen closes with nothing left to pay. */
    private void tripEnded(PaymentActivity payment) {
        // The payment screen must close itself first. Its own result code and intent are then
        // handed to the meter, which must close as well.
        assertTrue(payment.isFinishing());
        shadowOf(meter).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(meter.isFinishing());
    }

    @Test
    public void sharesAndTheKelaSplitEachPayTheirPart() throws Exception {
        PaymentActivity payment = payment();
        payment.findViewById(R.id.shareButton).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((RadioButton) share.findViewById(R.id.radioShare2)).setChecked(true);
        share.findViewById(R.id.shareDialogOk).performClick();
        assertEquals(money(fare / 2), total(payment));
        cash(payment);
        assertFalse(payment.isFinishing());
        assertEquals(money(fare / 2), total(payment));
        cash(payment);
        tripEnded(payment);
        // Both events carry half the fare with two decimals in US format, for example "9.40" for
        // each.
        for (DispatchServer.Qsend q : payments(2)) assertEquals(String.format(Locale.US, "%.2f", fare / 2), q.fields.get("summa"));

        // KELA: the customer pays the own share (omavastuu, here 2.00) and the rest is billed to a customer
        AppDriver.waitFor("billing customers", () -> {
            try (Cursor c = AppGlobals.Database.getDatabase().rawQuery("SELECT * FROM customer_companies2", null)) {
                return c.getCount() > 0;
            }
        });
        // A second trip, so fare now holds the new amount and the two events from the shares
        // already count toward the total below.
        payment = payment();
        payment.findViewById(R.id.payment_kela_button).performClick();
        payment.findViewById(R.id.payment_omavastuu_button).performClick();
        Dialog own = ShadowDialog.getLatestDialog();
        ((EditText) own.findViewById(R.id.dialog_omavastuu_sum)).setText("2");
        own.findViewById(R.id.dialog_omavastuu_ok).performClick();
        assertEquals(money(2), total(payment));
        // The KELA share is the fare less the own share, for example 18.80 − 2 leaves 16.80,
        // formatted with the app's money format.
        assertEquals("Kelan/soten osuus " + ApeFormat.moneyFormat().format(fare - 2) + " €",
                ((TextView) payment.findViewById(R.id.payment_kela_share)).getText().toString());
        payment.findViewById(R.id.payment_choose_kela_button).performClick(); // refused before the own share is paid
        assertFalse(payment.isFinishing());
        cash(payment);
        // Once the own share is paid, cash is disabled, and the rest can only go through KELA
        // billing.
        assertFalse(payment.findViewById(R.id.cashButton).isEnabled());
        payment.findViewById(R.id.payment_choose_kela_button).performClick();
        Dialog billing = ShadowDialog.getLatestDialog();
        ((Spinner) billing.findViewById(R.id.billing_custom_customer_spinner)).setSelection(1);
        billing.findViewById(R.id.billing_custom_ok).performClick();
        String text = ((TextView) receipt(payment, false).findViewById(R.id.receiptLabel)).getText().toString();
        tripEnded(payment);
        DispatchServer.Qsend ownShare = null, billed = null;
        // Four events in all: the two halves from the shares, then the own share and the billed
        // rest, which are picked out by their maksutapa.
        for (DispatchServer.Qsend q : payments(4)) {
            if (q.fields.get("maksutapa").equals("oma kateinen")) ownShare = q;
            if (q.fields.get("maksutapa").equals("laskutus")) billed = q;
        }
        assertEquals("2.00", ownShare.fields.get("summa"));
        assertEquals(String.format(Locale.US, "%.2f", fare - 2), billed.fields.get("summa"));
        assertEquals("2001", billed.fields.get("asiakas_id"));
        assertTrue(text, text.contains("Tähän maksuun liittyy omavastuu 2,00 EUR."));
    }

    @Test
    public void discountChangedSumAndTaxChoice() throws Exception {
        PaymentActivity payment = payment();
        payment.findViewById(R.id.discountButton).performClick();
        Intent asked = shadowOf(payment).getNextStartedActivity();
        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class, asked).setup().get();
        ((EditText) discount.findViewById(R.id.discountAmount)).setText("30");
        discount.findViewById(R.id.discountOkButton).performClick(); // over 20 % needs a reason
        assertEquals(discount.getString(R.string.discount_info_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(discount.isFinishing());
        ((EditText) discount.findViewById(R.id.discountInfo)).setText("Vakioasiakkaan alennus");
        discount.findViewById(R.id.discountOkButton).performClick();
        // The discount's result is passed back by hand, as the screen would get it when the
        // discount activity closes.
        shadowOf(payment).receiveResult(asked, shadowOf(discount).getResultCode(), shadowOf(discount).getResultIntent());

        assertTrue(payment.findViewById(R.id.changeSumButton).isShown());
        payment.findViewById(R.id.changeSumButton).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.change_contractsum_valuefield)).setText("40");
        change.findViewById(R.id.change_contractsum_ok).performClick();
        // The changed sum replaces the shown total outright.
        assertEquals(money(40), total(payment));
        payment.findViewById(R.id.cardButton).performClick(); // no terminal: the card is taken outside the app
        ShadowDialog.getLatestDialog().findViewById(R.id.cardDialogOk).performClick();
        receipt(payment, true);
        tripEnded(payment);
        DispatchServer.Qsend paid = payments(1).get(0);
        assertEquals("Korttimaksu", paid.fields.get("maksutapa"));
        // The discount is recorded as a fraction and summa as the sum before it, so 30 % off must
        // give the 40 that was entered. For example a summa of 57.14 × 0.7 is 40.00, within 0.01.
        assertEquals(0.3, Double.parseDouble(paid.fields.get("alennus")), 1e-6);
        assertEquals(40, Double.parseDouble(paid.fields.get("summa")) * 0.7, 0.01);
        assertEquals("Vakioasiakkaan alennus", paid.fields.get("selite"));

        // A third trip, whose tax choice is checked apart from the discount above.
        payment = payment();
        payment.findViewById(R.id.taxButton).performClick();
        AlertDialog taxes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first option in the tax list, which the assertions expect to give 0 % tax. The
        // total is read after the choice is made.
        taxes.getListView().performItemClick(null, 0, 0);
        String tax0 = total(payment);
        Receipt receipt = cash(payment);
        String text = ((TextView) receipt.findViewById(R.id.receiptLabel)).getText().toString();
        tripEnded(payment);
        // Index 1 is this trip's cash event, since the card payment above was kept first.
        DispatchServer.Qsend zero = payments(2).get(1);
        assertEquals("0.00", zero.fields.get("alv"));
        // The event's summa equals the shown total without its "$".
        assertEquals(tax0, "$" + zero.fields.get("summa"));
        assertTrue(text, text.contains("Sis.ALV 0.0%"));
    }

    @Test
    public void discountClearedOrUnparsableCancelsWithoutAReason() throws Exception {
        // A cleared entry no longer needs a reason, and "." with the unit changed neither crashes nor discounts.
        PaymentActivity payment = payment();
        payment.findViewById(R.id.discountButton).performClick();
        Intent asked = shadowOf(payment).getNextStartedActivity();
        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class, asked).setup().get();
        EditText amount = discount.findViewById(R.id.discountAmount);
        // Typing 30, which needs a reason, then clearing it, must drop that need. The "." entry is
        // not a number to parse.
        amount.setText("30");
        amount.setText("");
        amount.setText(".");
        discount.findViewById(R.id.discountUnitButton).performClick();
        discount.findViewById(R.id.discountOkButton).performClick();
        // With nothing valid entered, OK cancels the activity and no discount result is set, so
        // the total stays at the full fare.
        assertTrue(discount.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(discount).getResultCode());
        shadowOf(payment).receiveResult(asked, shadowOf(discount).getResultCode(), shadowOf(discount).getResultIntent());
        assertEquals(money(fare), total(payment));
    }

    @Test
    public void negativeOwnShareIsRefusedAndKelaStillWaitsForIt() throws Exception {
        // A refused negative own share keeps the one before, so the KELA share is not billed before it is paid.
        PaymentActivity payment = payment();
        payment.findViewById(R.id.payment_kela_button).performClick();
        // A valid own share of 2 comes first, then -5, which must be refused with a toast and
        // leave the 2 in place.
        for (String own : new String[] {"2", "-5"}) {
            payment.findViewById(R.id.payment_omavastuu_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_omavastuu_sum)).setText(own);
            dialog.findViewById(R.id.dialog_omavastuu_ok).performClick();
        }
        assertEquals(payment.getString(R.string.give_proper_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(money(2), total(payment));
        payment.findViewById(R.id.payment_choose_kela_button).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Without the billing dialog's OK button, the shown dialog is not the billing one but a
        // warning.
        assertNull("the KELA share went to billing", shown.findViewById(R.id.billing_custom_ok));
        assertEquals("Veloita ensin omavastuu!", message(shown));
    }

    @Test
    public void vipCardCheckedByTheServerGivesItsDiscount() throws Exception {
        PaymentActivity payment = payment();
        payment.onVIPClicked(null);
        Dialog vip = ShadowDialog.getLatestDialog();
        ((EditText) vip.findViewById(R.id.vip_dialog_cardnumber_edit)).setText("111111"); // expired
        vip.findViewById(R.id.dialog_vip_ok).performClick();
        AppDriver.waitFor("card answer", () -> ShadowDialog.getLatestDialog() != vip);
        assertEquals(payment.getString(R.string.vcard_invalid), message(ShadowDialog.getLatestDialog()));
        assertEquals(money(fare), total(payment));

        payment.onVIPClicked(null);
        Dialog vip2 = ShadowDialog.getLatestDialog();
        ((EditText) vip2.findViewById(R.id.vip_dialog_cardnumber_edit)).setText("123456");
        vip2.findViewById(R.id.dialog_vip_ok).performClick();
        AppDriver.waitFor("card answer", () -> ShadowDialog.getLatestDialog() != vip2);
        String card = message(ShadowDialog.getLatestDialog());
        assertTrue(card, card.contains("Kortinhaltija: Ville VIP") && card.contains("Alennus: 10"));
        assertEquals("Alennus: 10.0  %", ((TextView) payment.findViewById(R.id.paymentDiscountLabel)).getText().toString());
        cash(payment);
        tripEnded(payment);
        DispatchServer.Qsend paid = payments(1).get(0);
        // The VIP discount is recorded as a fraction, 10 % as 0.1, together with its own selite.
        assertEquals(0.1, Double.parseDouble(paid.fields.get("alennus")), 1e-6);
        assertEquals("Alennus VIP-kortilla", paid.fields.get("selite"));
    }

    @Test
    public void refundsOnlyWhatTheServerFinds() throws Exception {
        PaymentActivity payment = payment();
        cash(payment);
        tripEnded(payment);
        DispatchServer.Qsend paid = payments(1).get(0);
        // The receipt number is the part of kuitti_id after its first "/".
        String number = paid.fields.get("kuitti_id").split("/")[1];

        app.main.get().onRefund(null);
        RefundActivity refund = AppDriver.next(app.main.get(), RefundActivity.class);
        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText(number);
        refund.findViewById(R.id.refund_card).performClick(); // it was paid in cash, not by card
        refund.findViewById(R.id.refund_make_button).performClick();
        AppDriver.waitFor("not found", () -> "Kuittia ei löytynyt annetulla ID:llä.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refund.findViewById(R.id.refund_make_button).isEnabled());

        refund.findViewById(R.id.refund_cash).performClick();
        ((EditText) refund.findViewById(R.id.refund_brief)).setText("Liikaa");  // a cash refund needs a reason
        refund.findViewById(R.id.refund_make_button).performClick();
        // The first, short reason does not make the refund: the button stays enabled.
        assertTrue(refund.findViewById(R.id.refund_make_button).isEnabled());
        ((EditText) refund.findViewById(R.id.refund_brief)).setText("Asiakas maksoi väärän matkan");
        refund.findViewById(R.id.refund_make_button).performClick();
        // The refund is kept under the original receipt number with "H" appended.
        DispatchServer.Qsend back = PaymentTest.kept(app, "payment_" + number + "H");
        // The refund is the whole fare as a negative sum, tied to the same travel_id as the
        // payment.
        assertEquals(String.format(Locale.US, "%.2f", -fare), back.fields.get("summa"));
        assertEquals("kateinen", back.fields.get("maksutapa"));
        assertEquals(paid.fields.get("travel_id"), back.fields.get("travel_id"));
        assertEquals(paid.fields.get("kuitti_id") + "H", back.fields.get("kuitti_id"));
    }
}
