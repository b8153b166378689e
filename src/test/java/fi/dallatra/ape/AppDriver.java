package fi.dallatra.ape;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.tds.ReservationListActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;
import standin.HttpStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, behind its own gates: the stand-in servers run, the launcher goes to the
 * company registration on a new install, the car is registered (ACAR) and the driver logs in (AUTH).
 * Company code SINTTI points the app at alpha.dispatch.example, which stubs/hosts maps to this machine.
 */
public class AppDriver {
    public static final String COMPANY_CODE = "SINTTI";
    public DispatchServer dispatch;
    public HttpStandIn http;
    public LoginActivity login;
    public ActivityController<MainActivity> main;

    public AppDriver() throws Exception {
        dispatch = DispatchServer.start(DispatchServer.DEFAULT_PORT, new File("stubs/data"));
        http = HttpStandIn.start();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** New install: the launcher asks for the company code first, then shows the login screen. */
    public LoginActivity registerCompany() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CompanyRegistration reg = next(first, CompanyRegistration.class);
        ((EditText) reg.findViewById(R.id.companyreg_regcode)).setText(COMPANY_CODE);
        reg.findViewById(R.id.companyreg_savereg_button).performClick();
        login = next(reg, LoginActivity.class);
        return login;
    }

    /** The car's registration key typed on the login screen (car ABC-123 of stubs/data/cars.csv). */
    public LoginActivity registerCar() throws Exception {
        registerCar("ABC-123", "4711");
        waitFor("car registered", () -> AppGlobals.Conf.optBoolean("carReady"));
        return login;
    }

    /** Taps the car button on the login screen, types the registration number and key and presses OK. */
    public void registerCar(String reg, String key) {
        if (login == null) registerCompany();
        login.findViewById(R.id.editTextCarReg).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragCarRegPinReg)).setText(reg);
        ((EditText) dialog.findViewById(R.id.fragCarRegPinPIN)).setText(key);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the login screen has started the main screen; the screens and prompts started before it are passed by. */
    public static boolean mainStarted(LoginActivity login) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(login).peekNextStartedActivityForResult()) != null && (next.intent.getComponent() == null
                || !next.intent.getComponent().getClassName().equals(MainActivity.class.getName())))
            shadowOf(login).getNextStartedActivityForResult();
        return next != null;
    }

    /** Driver 1001 logs in with 1500 km; the main screen opens. */
    public MainActivity login() throws Exception {
        if (login == null || !AppGlobals.Conf.optBoolean("carReady")) registerCar();
        ((EditText) login.findViewById(R.id.editTextUserId)).setText("1001");
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText("1234");
        ((EditText) login.findViewById(R.id.login_kilometers_field)).setText("1500");
        login.findViewById(R.id.btnLoginOK).performClick();
        waitFor("main screen started", () -> mainStarted(login));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup();
        // the start-up sync (orders digest) leaves a mailbox note a moment later: let it come before the test goes on
        dispatch.awaitReceived("TDS_GET_ORDERS_DIGEST", 1, 10000);
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return main.get();
    }

    /** The app closed and started again (the card terminal chosen at login opens on start): the login screen. */
    public LoginActivity restart() {
        login.finish();
        AppGlobals.deinitialize();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    /** A meter trip from the main screen (first fee type, no order), stopped at once: the meter opens payment. */
    public MeterActivity meterTrip() {
        main.get().findViewById(R.id.main_12_button).performClick();
        ReservationListActivity list = next(main.get(), ReservationListActivity.class);
        list.beginTripNotFromList(null);
        MeterActivity meter = next(list, MeterActivity.class);
        meter.onStopMeter(null);
        return meter;
    }

    private ApeLocationService gps;

    /** A GPS fix at lat, lon two seconds after the last one, through the location service the main screen started. */
    public void gpsAt(double lat, double lon) {
        Application app = ApplicationProvider.getApplicationContext();
        for (Intent i; gps == null; ) {
            if ((i = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(ApeLocationService.class.getName()))
                gps = Robolectric.buildService(ApeLocationService.class, i).create().get();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    /** A picture of the screen in target/screenshots/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        StartAppTest.screenshot(activity, name);
    }

    public static ApeComm.SessionInfo session() {
        return AppGlobals.Comm.get("apecomm0").getSessionInfo();
    }

    public void stop() {
        if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
        for (ApeComm c : AppGlobals.Comm.values()) c.stop(0);
        AppGlobals.deinitialize();
        AppGlobals.Mailbox = null;
        AppGlobals.TDS = null;
        http.stop();
        dispatch.stop();
    }
}
