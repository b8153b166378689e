/*
 * Logs in through AppDriver, takes the service intent that the main screen started, and runs
 * ApeLocationService from it with Robolectric's service controller. Each test feeds GPS fixes
 * through the shadow LocationManager with fix(), which first advances the main looper's clock. The
 * tests then read the service's static fields (hasGPSFix, nonProfitDistance in km, currentSpeed in
 * km/h) or the main screen. MainActivity.driverOnBreak is static as well, so tearDown clears it
 * after destroying the service and before stopping the app.
 */
package fi.dallatra.ape.main;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.tds.TDS;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location service that the main screen starts, fed by the location manager's GPS provider
 * (Robolectric's stands in for the receiver), and the driver's break that ends when the car drives off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private AppDriver app;
    private MainActivity main;
    private ServiceController<ApeLocationService> service;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        main = app.login();
        // The next started service is the one the main screen asked for after login. Building from
        // that same intent keeps whatever extras it carries.
        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        // startCommand(0, 1) delivers a start with no flags and start id 1, as a first start
        // would.
        service = Robolectric.buildService(ApeLocationService.class, started).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        MainActivity.driverOnBreak = false;
        app.stop();
    }

    /** A GPS fix `seconds` after the previous one at `metres` north of a point in Helsinki, moving at speed m/s. */
    static void fix(int seconds, double metres, float speed) {
        // Advancing the looper clock first makes the fix's wall-clock and elapsed-realtime stamps
        // fall the given seconds after the previous fix.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Dividing by 111195 turns metres into degrees of latitude at about 111.195 km per degree.
        // For example, 100 m is about 0.0009 degrees.
        loc.setLatitude(60.17 + metres / 111195);
        loc.setLongitude(24.94);
        loc.setSpeed(speed);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application ctx = ApplicationProvider.getApplicationContext();
        shadowOf(ctx.getSystemService(LocationManager.class)).simulateLocation(loc);
        // Idling delivers the location callbacks queued on the main looper before the caller makes
        // its assertions.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void serviceAddsUpTheDistanceBetweenFixes() throws Exception {
        assertNotNull("runs in the foreground", shadowOf(service.get()).getLastForegroundNotification());
        Application ctx = ApplicationProvider.getApplicationContext();
        assertNotNull(ctx.getSystemService(NotificationManager.class).getNotificationChannel("fi.dallatra.ape"));
        fix(1, 0, 0);
        assertTrue(ApeLocationService.hasGPSFix);
        assertEquals("the first fix is where counting starts", 0, ApeLocationService.nonProfitDistance, 0);
        fix(5, 100, 20);
        // 100 m from the first fix adds 0.1 km. The speed of 20 m/s is reported as 20 × 3.6 = 72
        // km/h.
        assertEquals(0.1, ApeLocationService.nonProfitDistance, 0.001);
        assertEquals(72, ApeLocationService.currentSpeed, 0.1);
        // the main screen, a listener, shows it and reports the car's position to dispatch
        waitFor("distance shown", () -> ((TextView) main.findViewById(R.id.main_distance_text)).getText().toString().matches("72 km/h +0[.,]1 km"));
        assertNotNull(app.dispatch.awaitReceived("IPOSG", 1, 10000));

        fix(1, 110, 0);
        fix(1, 115, 0);
        // 110 and 115 are 10 m and 15 m from the last counted point at 100, so nothing is added
        // yet.
        assertEquals("steps under 20 m wait", 0.1, ApeLocationService.nonProfitDistance, 0.001);
        fix(1, 125, 0);
        // 125 is 25 m from 100, so the whole 25 m is added: 0.1 + 0.025 = 0.125.
        assertEquals("until they add up to 20 m", 0.125, ApeLocationService.nonProfitDistance, 0.001);
        fix(1, 245, 0);
        // 245 lies 120 m from 125 only one second later, so the step is not added.
        assertEquals("120 m in a second is a jump", 0.125, ApeLocationService.nonProfitDistance, 0.001);
        fix(2, 285, 0);
        // 285 is 40 m from the jump point at 245 over two seconds, giving 0.125 + 0.04 = 0.165.
        // The jump moved the reference point without adding anything.
        assertEquals("the next step counts from the jump", 0.165, ApeLocationService.nonProfitDistance, 0.001);
    }

    @Test
    public void firstStepAfterStartIsCheckedForAJump() throws Exception {
        // the receiver gets its first fix a minute after start; 1 km a second later is a jump, not a trip
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        fix(1, 0, 0);
        fix(1, 1000, 0);
        // 1000 m one second after the first fix is not added, even though it is the first step
        // since start.
        assertEquals("the jump is not counted", 0, ApeLocationService.nonProfitDistance, 0.001);
        fix(2, 1040, 0);
        // 1040 is 40 m from the jump point over two seconds, so 0.04 km is added.
        assertEquals("the next step counts from the jump", 0.04, ApeLocationService.nonProfitDistance, 0.001);
    }

    @Test
    public void standingCarKeepsItsFix() throws Exception {
        // fixes keep coming at one spot: a satellite status report seconds later leaves the fix in place
        for (int i = 0; i < 5; i++) fix(1, 0, 0);
        Application ctx = ApplicationProvider.getApplicationContext();
        // An empty GnssStatus lists no satellites, yet the fix taken moments before is kept.
        shadowOf(ctx.getSystemService(LocationManager.class)).simulateGnssStatus(new GnssStatus.Builder().build());
        shadowOf(getMainLooper()).idle();
        assertTrue("still has a fix", ApeLocationService.hasGPSFix);
    }

    @Test
    public void breakEndsWhenTheCarDrivesOff() throws Exception {
        waitFor("shift opened", () -> AppDriver.session().driverShiftSession != null);
        // The break button is pressed only once the shift session exists.
        main.findViewById(R.id.main_break).performClick();
        waitFor("on break", () -> MainActivity.driverOnBreak);
        assertEquals(TDS.CAR_ON_BREAK, AppGlobals.TDS.getCarState());
        TextView timer = main.findViewById(R.id.break_timer);
        // The timer counts up. A value from 00:01 to 00:09 shows it has started and is still in
        // its first ten seconds.
        waitFor("break time shown", () -> timer.getText().toString().matches("00:0[1-9]"));
        assertTrue("the break button shows the break", ((android.widget.ToggleButton) main.findViewById(R.id.main_break)).isChecked());

        // 10 m/s is 36 km/h.
        fix(1, 0, 10);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("36 km/h keeps the break", MainActivity.driverOnBreak);
        // 12 m/s is 43.2 km/h, reported 15 m on from the previous fix. After this fix the break is
        // expected to end.
        fix(1, 15, 12);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("break ended", () -> !MainActivity.driverOnBreak);
        assertEquals("Tauko lopetettu!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Ending the break puts the car back to available in TDS and unchecks the break toggle.
        assertEquals(TDS.CAR_AVAILABLE, AppGlobals.TDS.getCarState());
        assertFalse("the break button is off again", ((android.widget.ToggleButton) main.findViewById(R.id.main_break)).isChecked());
    }
}
