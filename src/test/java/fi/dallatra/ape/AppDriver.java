package fi.dallatra.ape;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.comm.ApeComm;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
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
        if (login == null) registerCompany();
        login.registrationInfoSet("ABC-123", "4711");
        waitFor("car registered", () -> AppGlobals.Conf.optBoolean("carReady"));
        return login;
    }

    /** Driver 1001 logs in with 1500 km; the main screen opens. */
    public MainActivity login() throws Exception {
        if (login == null || !AppGlobals.Conf.optBoolean("carReady")) registerCar();
        ((EditText) login.findViewById(R.id.editTextUserId)).setText("1001");
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText("1234");
        ((EditText) login.findViewById(R.id.login_kilometers_field)).setText("1500");
        login.findViewById(R.id.btnLoginOK).performClick();
        waitFor("main screen started", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup();
        return main.get();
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
