package fi.dallatra.ape.meter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.CounterDebug;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.ResultTest;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.ReservationListActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.next;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A meter trip started from the main screen's passenger button, driven with simulated GPS fixes,
 * billed by the fee table the stand-in sent, resumed after the app dies, stopped into payment and ended
 * with the travel event the stand-in keeps, and its debug views.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTripTest extends MeterTestBase {
    /** One kilometre of latitude on the sphere ApeLocationService measures with. */
    static final double KM = 180 / (Math.PI * 6371);
    private double lat = 65.7360;

    /** A fix driven north from the last one after the given seconds, at that average speed. */
    void drive(double km, int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        lat += km * KM;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(24.5640);
        l.setSpeed(seconds == 0 ? 0 : (float) (km * 1000 / seconds));
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(ctx.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the stand-in keeps an unfinished-travel event. */
    private boolean unfinishedTravelKept() {
        for (DispatchServer.Qsend q : app.dispatch.qsends()) if (q.payload.contains("<UNFINISHED_TRAVEL_EVENT>")) return true;
        return false;
    }

    @Test
    public void meterTripFromMainScreenIsBilledByTheServersFeeTable() throws Exception {
        Robolectric.buildService(ApeLocationService.class).create();
        drive(0, 0); // the fix the trip starts from

        main.findViewById(R.id.main_12_button).performClick();
        ReservationListActivity list = next(main, ReservationListActivity.class);
        list.beginTripNotFromList(null);
        ActivityController<MeterActivity> meter = Robolectric.buildActivity(MeterActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        for (int i = 0; i < 4; i++) drive(1, 60); // 4 km at 60 km/h
        // a second standing: the screen shows what the counter has reached, and every 5th fix saves the trip
        drive(0, 1);
        assertEquals("4.0 km", ((TextView) meter.get().findViewById(R.id.distanceText)).getText().toString());

        // the app dies (its location service starts again from 0 km); the main screen offers to resume the trip
        meter.pause().stop().destroy();
        ApeLocationService.totalDistance = 0;
        main.findViewById(R.id.main_34_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        MeterActivity resumed = next(main, MeterActivity.class);
        drive(1, 60);
        // the server has followed the sum in whole euros
        assertEquals("16.00", app.dispatch.received("VALUES").get(app.dispatch.received("VALUES").size() - 1)[1]);

        // the meter's debug view follows the counter
        resumed.counterDebug(null);
        ActivityController<CounterDebug> debug = Robolectric.buildActivity(CounterDebug.class,
                shadowOf(resumed).getNextStartedActivity()).setup();
        TextView dbg = debug.get().findViewById(R.id.counterDebug);
        waitFor("debug view", () -> dbg.getText().toString().startsWith("TOTAL: 18.8"));
        debug.pause().stop().destroy();

        // 5.90 start (day) + 5 km x 1.59 + 5 min of trip time at 60 €/h = 18.85, rounded down to 18.80
        resumed.onStopMeter(null);
        FeeCounter counter = payInFull(resumed);
        assertEquals(18.80f, counter.getTotalSum(), 0.001f);
        assertEquals("5.00", travel(counter).fields.get("ajomatka"));
        assertEquals("normaali", travel(counter).fields.get("tyyppi"));
        assertFalse(AppGlobals.AFS.unfinishedTripFound());
        // the app's death did not end the trip: no unfinished travel was sent
        assertFalse(unfinishedTravelKept());

        // the fare breakdown of a counter
        ResultTest breakdown = Robolectric.buildActivity(ResultTest.class,
                new Intent(ctx, ResultTest.class).putExtra("counter", counter)).setup().get();
        assertEquals(Arrays.asList("Perusmaksu 5.90 €", "Taksa1 5.0km 7.95", "Alennus/pyöristys-0.05", "--------------------",
                "SUMMA 18.80", "Sis.ALV 14.0% 2.31"), rows(breakdown.getListAdapter(), 2, 8));
    }

    @Test
    public void noShowEndsTheSavedTrip() throws Exception {
        // a meter trip for a reservation, as the driving list starts it
        Reservation reservation = new Reservation();
        reservation.id = "5001";
        reservation.apecomm = "apecomm0";
        ActivityController<MeterActivity> meter = Robolectric.buildActivity(MeterActivity.class,
                new Intent(ctx, MeterActivity.class).putExtra("id", "5001").putExtra("reservation", reservation)).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)); // every 5th second saves the trip
        assertTrue(AppGlobals.AFS.unfinishedTripFound());

        // the customer did not show up
        meter.get().onNoShowClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        meter.pause().stop().destroy();
        waitFor("queue sent", () -> AppGlobals.Comm.get("apecomm0").QueuePath().list().length == 0);
        assertFalse(AppGlobals.AFS.unfinishedTripFound());
        assertFalse(unfinishedTravelKept());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void digestOrderWithoutDriverInfoIsStoredWhileTheMeterRuns() throws Exception {
        Robolectric.buildActivity(MeterActivity.class, new Intent(ctx, MeterActivity.class)).setup();
        assertFalse(AppGlobals.AFS.storageFileExists("order_", "5001", "apecomm0") || AppGlobals.AFS.storageFileExists("order_", "5002", "apecomm0"));

        // orders 5001 and 5002 given to the car on the server, the first without driver info
        Field orders = DispatchServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        for (Map<String, String> o : (List<Map<String, String>>) orders.get(app.dispatch)) {
            if (o.get("ID").equals("5001")) o.remove("DRIVER_INFO");
            if (o.get("ID").matches("500[12]")) {
                o.put("status", "accepted");
                o.put("car", "ABC-123");
            }
        }
        AppGlobals.Comm.get("apecomm0").getOrdersDigest();
        waitFor("second order stored", () -> AppGlobals.AFS.storageFileExists("order_", "5002", "apecomm0"));
        assertTrue(AppGlobals.AFS.storageFileExists("order_", "5001", "apecomm0"));
    }

    static List<Object> rows(ListAdapter adapter, int from, int to) {
        List<Object> l = new ArrayList<>();
        for (int i = from; i < to; i++) l.add(adapter.getItem(i));
        return l;
    }
}
