package fi.dallatra.ape.meter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.R;

import java.io.File;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.DispatchServer;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started and logged in through AppDriver at local noon, with the fee table from the stand-in
 * (stubs/data/fees.csv) and car 12's configuration (meter type 2) in place, and the steps the meter tests share.
 */
abstract class MeterTestBase {
    private final TimeZone zone = TimeZone.getDefault();
    final Context ctx = ApplicationProvider.getApplicationContext();
    AppDriver app;
    MainActivity main;

    @Before
    public void start() throws Exception {
        ApeLocationService.hasGPSFix = false; // no fix left over from an earlier test
        ApeLocationService.prevLocation = null;
        localHour(12); // before the stand-in starts, so its "now+N" order times are on the same day
        app = new AppDriver();
        main = app.login();
        waitFor("fee table from the server", () -> new File(ctx.getFilesDir(), "feetable.json").exists());
        waitFor("car configuration", () -> AppGlobals.Conf.optInt("meterType") == 2);
    }

    @After
    public void stop() {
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

    /** The sum the meter screen shows after its once-a-second refresh without a GPS fix. */
    static String sumShown(MeterActivity meter) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) meter.findViewById(R.id.sumDisplay)).getText().toString();
    }

    /** Waits until the activity starts a screen of the class (passing by others it started), then creates and shows it. */
    static <T extends Activity> T started(Activity from, Class<T> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The counter the activity handed to PaymentActivity (started for a result), paid in full and handed back. */
    static FeeCounter payInFull(Activity from) {
        Intent pay = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        FeeCounter counter = (FeeCounter) pay.getSerializableExtra("feeCounter");
        counter.Pay(counter.getAmountToPay());
        shadowOf(from).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("feeCounter", counter));
        return counter;
    }

    /** The travel event with this id the stand-in keeps, after waiting for it. */
    DispatchServer.Qsend travel(FeeCounter counter) throws InterruptedException {
        DispatchServer.Qsend[] found = new DispatchServer.Qsend[1];
        waitFor("travel event kept", () -> {
            for (DispatchServer.Qsend q : app.dispatch.qsends())
                if (q.file.startsWith("travel_") && counter.getTravelId().FullId.equals(q.fields.get("travel_id"))) found[0] = q;
            return found[0] != null;
        });
        return found[0];
    }
}
