package fi.dallatra.ape.meter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.CounterDebug;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.ResultTest;
import fi.dallatra.ape.tds.ReservationListActivity;

import java.io.File;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * D1: a meter trip started from the main screen's passenger button, driven with simulated GPS fixes,
 * billed by the fee table the stand-in sent (stubs/data/fees.csv), resumed after the meter screen dies,
 * stopped into payment and ended with the travel event the stand-in keeps. D8: its debug views.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTripTest {
    /** One kilometre of latitude on the sphere ApeLocationService measures with. */
    static final double KM = 180 / (Math.PI * 6371);
    private final TimeZone zone = TimeZone.getDefault();
    private AppDriver app;
    private LocationManager gps;
    private double lat = 65.7360;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        ApeLocationService.listener.clear();
        app.stop();
        TimeZone.setDefault(zone);
    }

    /** Local time of day set to the given hour (the day tariff rules read the default time zone). */
    static void localHour(int hour) {
        long utcMin = Math.floorMod(System.currentTimeMillis() / 60000, 1440);
        long offset = Math.floorMod(hour * 60 - utcMin + 720, 1440) - 720; // within +-12 h
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, ZoneOffset.ofTotalSeconds((int) offset * 60).getId()));
    }

    /** A fix driven north from the last one after the given seconds, at that average speed. */
    void drive(double km, int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        lat += km * KM;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(24.5640);
        l.setSpeed(seconds == 0 ? 0 : (float) (km * 1000 / seconds));
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void meterTripFromMainScreenIsBilledByTheServersFeeTable() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        MainActivity main = app.login();
        waitFor("fee table from the server", () -> new File(ctx.getFilesDir(), "feetable.json").exists());
        // car 12 runs meter type 2 (distance plus trip time) by its intranet configuration
        waitFor("car configuration", () -> AppGlobals.Conf.optInt("meterType") == 2);
        localHour(12);
        gps = ctx.getSystemService(LocationManager.class);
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
        meter = Robolectric.buildActivity(MeterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        drive(1, 60);
        // the server has followed the sum in whole euros
        assertEquals("16.00", app.dispatch.received("VALUES").get(app.dispatch.received("VALUES").size() - 1)[1]);

        // 5.90 start (day) + 5 km x 1.59 + 5 min of trip time at 60 €/h = 18.85, rounded down to 18.80
        meter.get().onStopMeter(null);
        Intent pay = shadowOf(meter.get()).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        FeeCounter counter = (FeeCounter) pay.getSerializableExtra("feeCounter");
        assertEquals(18.80f, counter.getTotalSum(), 0.001f);

        // D8: the meter's debug view follows the counter; the fare breakdown opens for a counter
        meter.get().counterDebug(null);
        ActivityController<CounterDebug> debug = Robolectric.buildActivity(CounterDebug.class,
                shadowOf(meter.get()).getNextStartedActivity()).setup();
        TextView dbg = debug.get().findViewById(R.id.counterDebug);
        waitFor("debug view", () -> dbg.getText().toString().contains("TravelId : " + counter.getTravelId().FullId));
        debug.pause().stop().destroy();
        ResultTest breakdown = Robolectric.buildActivity(ResultTest.class,
                new Intent(ctx, ResultTest.class).putExtra("counter", counter)).setup().get();
        assertEquals(Arrays.asList("Perusmaksu 5.90 €", "Taksa1 5.0km 7.95", "Alennus/pyöristys-0.05", "--------------------",
                "SUMMA 18.80", "Sis.ALV 14.0% 2.31"), rows(breakdown.getListAdapter(), 2, 8));

        counter.Pay(counter.getAmountToPay());
        shadowOf(meter.get()).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("feeCounter", counter));
        waitFor("travel event kept", () -> travel(counter.getTravelId().FullId) != null);
        assertEquals("5.00", travel(counter.getTravelId().FullId).fields.get("ajomatka"));
        assertEquals("normaali", travel(counter.getTravelId().FullId).fields.get("tyyppi"));
        assertFalse(AppGlobals.AFS.unfinishedTripFound());
    }

    static List<Object> rows(ListAdapter adapter, int from, int to) {
        List<Object> l = new ArrayList<>();
        for (int i = from; i < to; i++) l.add(adapter.getItem(i));
        return l;
    }

    private DispatchServer.Qsend travel(String id) {
        for (DispatchServer.Qsend q : app.dispatch.qsends())
            if (q.file.startsWith("travel_") && id.equals(q.fields.get("travel_id"))) return q;
        return null;
    }
}
