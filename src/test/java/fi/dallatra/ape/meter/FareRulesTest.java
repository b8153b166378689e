/*
 * Checks fare computation on FeeCounter objects: night and holiday start fees, waiting time,
 * extras, discount with rounding down to 0.10, the VIP time price, VAT conversion around the date
 * the base rate changed, and a trip restored after its meter screen was destroyed. The meter type
 * is set by a dispatcher command and awaited in the configuration. holiday swaps the raw holidays
 * list for one naming today or tomorrow, and time is moved with Robolectric's system clock and
 * localHour. Counters built here read their calendar through the wrapped context, not the app's
 * own.
 */
package fi.dallatra.ape.meter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import fi.dallatra.ape.Alv;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.FeeTable;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.tds.ReservationListActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.next;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The fare rules that can go wrong, on the fee table from the stand-in (stubs/data/fees.csv). */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest extends MeterTestBase {

    /** The dispatcher sets the car's meter type (CHCONF_SET). */
    private void meterType(int type) throws InterruptedException {
        // Awaited in the configuration so that counters made afterwards see the new type.
        app.dispatch.command("chconf ABC-123 meterType=" + type);
        waitFor("meter type " + type, () -> AppGlobals.Conf.optInt("meterType") == type);
    }

    /** The app's context with the raw holidays file listing the given day (0 today, 1 tomorrow). */
    private Context holiday(int inDays) {
        // The day is counted in the default time zone, so after localHour "tomorrow" follows the
        // shifted local date.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, inDays);
        byte[] list = ("2020-01-01\n" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "\n").getBytes(StandardCharsets.UTF_8);
        // Only R.raw.holidays is replaced; every other raw resource comes from the app's own
        // resources.
        Resources res = new Resources(ctx.getAssets(), ctx.getResources().getDisplayMetrics(), ctx.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == R.raw.holidays ? new ByteArrayInputStream(list) : super.openRawResource(id);
            }
        };
        // The wrapper hands the replaced resources to the counter in place of the app's.
        return new ContextWrapper(ctx) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    private FeeCounter counter(Context context, int feeType) {
        // false is the non-VIP case, as the VIP test shows with true.
        FeeCounter c = new FeeCounter(false, 0, context);
        c.setFeeType(feeType);
        return c;
    }

    @Test
    public void nightAndHolidayTariffs() throws Exception {
        meterType(1);
        // At the base's local noon, a holiday today still takes the 8.90 night start, while the
        // eve of tomorrow's holiday keeps the 5.90 day start until 16:00.
        assertEquals("holiday: Sunday, night start", 8.90f, counter(holiday(0), 1).getTotalSum(), 0.001f);
        assertEquals("eve of a holiday: Saturday, day until 16", 5.90f, counter(holiday(1), 1).getTotalSum(), 0.001f);
        // Moves the default zone so local time is 16:00, when the eve of a holiday switches to the
        // night start.
        localHour(16);
        assertEquals("eve of a holiday from 16 on", 8.90f, counter(holiday(1), 1).getTotalSum(), 0.001f);

        meterType(6); // night km prices of their own: 8.90 + 10 km x 1.79
        FeeCounter night = counter(holiday(0), 1);
        // Arguments are the fee type and kilometres: 8.90 + 17.90 = 26.80, which needs no
        // rounding.
        night.AddDistance(night.getFeeType(), 10);
        assertEquals(26.80f, night.getTotalSum(), 0.001f);
    }

    @Test
    public void waitingExtrasDiscountAndRounding() throws Exception {
        meterType(1);
        FeeCounter c = counter(holiday(1), 1); // a Saturday noon: 5.90 start
        c.setWaiting(true);
        // Waiting is priced by clock time between updates: 5 min at 60 €/h adds 5.00.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        c.update(); // 5 min waiting at 60 €/h
        c.AddExtra(0);
        c.AddExtra(0);
        c.AddExtra(2); // 2 x 2.00 + 1.50
        // 5.90 start + 5.00 waiting + 5.50 extras = 16.40.
        assertEquals(16.40f, c.getTotalSum(), 0.001f);
        c.AddDistance(1, 1); // + 1.59 = 17.99, rounded down to 17.90
        assertEquals(17.90f, c.getTotalSum(), 0.001f);
        // The discount applies to the unrounded 17.99: 17.99 x 0.9 = 16.191.
        c.setDiscount(0.1f); // 16.191, rounded down to 16.10
        assertEquals(16.10f, c.getTotalSum(), 0.001f);
        // The discount amount is the final 16.10 less the unrounded 17.99, so the rounding loss is
        // counted in it.
        assertEquals("discount and rounding", -1.89f, c.getDiscountAmount(), 0.001f);
        for (int i = 0; i < 6; i++) c.AddExtra(1);
        // The sixth add of extra 1 is ignored.
        assertEquals("at most 5 of an extra", 5, c.getExtra(1).count);
    }

    @Test
    public void vipDoublesTheTimePriceOnTheNewFeeTable() throws Exception {
        meterType(1);
        // dispatch's fee table with the new table's hourly rate (odotus_uusi), loaded as its FEETABLE message is
        FeeTable.loadFeeTableXml("<FeeTable><Fees><Fee id=\"taksa1\" price=\"1.59\" label=\"1-2\"/></Fees><InitialFees>"
                + "<InitialFee id=\"perus1\" price=\"5.90\"/><InitialFee id=\"perus2\" price=\"8.90\"/>"
                + "<InitialFee id=\"odotus_uusi\" price=\"60.00\"/></InitialFees>"
                + "<Extras><Extra id=\"extra1\" price=\"2.00\" label=\"Ennakkotilaus\"/></Extras></FeeTable>");
        FeeCounter normal = new FeeCounter(false, 1, holiday(1)), vip = new FeeCounter(true, 1, holiday(1));
        normal.setFeeType(1);
        vip.setFeeType(1);
        // Ten minutes at 60 €/h add 10.00 to the 5.90 start; the VIP counter doubles both, 11.80 +
        // 20.00 = 31.80.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10)); // a Saturday noon ride of 10 minutes
        normal.update();
        vip.update();
        assertEquals("5.90 start + 10 min at 60 €/h", 15.90f, normal.getTotalSum(), 0.001f);
        assertEquals("VIP: start and time both doubled", 31.80f, vip.getTotalSum(), 0.001f);
    }

    @Test
    public void vatBeforeAndAfterItsChangeDate() throws Exception {
        meterType(1);
        // prices hold 14 % VAT; the increased rate (25.5 %) and a VAT-free ride take it out first
        FeeCounter increased = counter(holiday(1), 1);
        increased.AddDistance(1, 5); // 5.90 + 5 km x 1.59 = 13.85
        // Prices hold 14 % VAT: 13.85 / 1.14 = 12.149, x 1.255 = 15.247, rounded down to 15.20.
        increased.setOtherTaxPercent();
        assertEquals(14f, Alv.getAlv1().floatValue(), 0f);
        assertEquals(15.20f, increased.getTotalSum(), 0.001f); // 13.85 / 1.14 x 1.255
        // Without VAT, 12.149 rounds down to 12.10.
        increased.setZeroTaxPercent(true);
        assertEquals(12.10f, increased.getTotalSum(), 0.001f); // 13.85 / 1.14

        Field change = Alv.class.getDeclaredField("TaxChangetoAlv14");
        change.setAccessible(true);
        // The static Calendar itself is moved, so the finally block has to move it back or the
        // following tests would run before the change date.
        Calendar day = (Calendar) change.get(null);
        day.add(Calendar.YEAR, 100); // today before the change: 10 %
        try {
            FeeCounter before = counter(holiday(1), 1);
            before.AddDistance(1, 5);
            assertEquals(10f, before.getTaxPercent(), 0f);
            before.setOtherTaxPercent();
            // 13.85 / 1.10 = 12.591, x 1.255 = 15.801, rounded down to 15.80.
            assertEquals(15.80f, before.getTotalSum(), 0.001f); // 13.85 / 1.10 x 1.255
        } finally {
            day.add(Calendar.YEAR, -100);
        }
    }

    @Test
    public void restoredTripKeepsItsPassengerClass() throws Exception {
        meterType(1);
        // The 7-8 button gives fee class 4, which the restored counter must keep.
        main.findViewById(R.id.main_78_button).performClick(); // 7-8 passengers, the last class before waiting
        ReservationListActivity list = next(main, ReservationListActivity.class);
        list.beginTripNotFromList(null);
        // Built by hand from the list's started intent so that the screen can be paused, stopped
        // and destroyed like a closed app.
        ActivityController<MeterActivity> meter = Robolectric.buildActivity(MeterActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)); // without a fix the screen saves the trip every 5th second
        meter.pause().stop().destroy();

        // With a saved trip, the 1-2 button brings a dialog; confirming opens the meter on that
        // trip, so the counter is class 4 and not 1.
        main.findViewById(R.id.main_12_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        MeterActivity resumed = next(main, MeterActivity.class);
        resumed.onStopMeter(null);
        // The counter handed to payment is read without paying, to look at the restored state.
        Intent pay = shadowOf(resumed).getNextStartedActivityForResult().intent;
        FeeCounter counter = (FeeCounter) pay.getSerializableExtra("feeCounter");
        assertEquals(4, counter.getFeeType());
        assertFalse("not waiting", counter.isWaiting());
    }
}
