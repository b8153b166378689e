package fi.dallatra.ape.comm;

import android.widget.EditText;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the login screen does when registration or login can't go through. */
@RunWith(RobolectricTestRunner.class)
public class CommLoginErrorsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void tryLogin(String userId, String pin, String km) {
        ((EditText) app.login.findViewById(R.id.editTextUserId)).setText(userId);
        ((EditText) app.login.findViewById(R.id.editTextUserPIN)).setText(pin);
        ((EditText) app.login.findViewById(R.id.login_kilometers_field)).setText(km);
        app.login.findViewById(R.id.btnLoginOK).performClick();
    }

    private void waitForDialog(String message) throws InterruptedException {
        waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(CommLoginTest.dialogMessage()));
    }

    @Test
    public void loginNeedsARegisteredCarAndAllFields() throws Exception {
        LoginActivity login = app.registerCompany();
        tryLogin("1001", "1234", "1500");
        assertEquals(login.getString(R.string.login_carnotregistered), ShadowToast.getTextOfLatestToast());

        app.registerCar();
        tryLogin("1001", "", "1500");
        assertEquals("Täytä kaikki kohdat", ShadowToast.getTextOfLatestToast());
        assertTrue(app.dispatch.received("AUTH").isEmpty());
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        LoginActivity login = app.registerCompany();
        app.registerCar("ABC-123", "0000");
        waitForDialog(login.getString(R.string.login_reg_failed));
        assertFalse(AppGlobals.Conf.optBoolean("carReady"));

        app.registerCar();
        tryLogin("1001", "9999", "1500");
        waitForDialog(login.getString(R.string.apecomm_auth));
        assertFalse(AppDriver.mainStarted(login));
        // The driver types the right PIN at once.
        tryLogin("1001", "1234", "1500");
        waitFor("main screen started", () -> AppDriver.mainStarted(login));
    }

    @Test
    public void noServerGivesTheConnectionErrors() throws Exception {
        LoginActivity login = app.registerCar();
        app.dispatch.stop();
        app.registerCar("ABC-123", "4711");
        waitForDialog(login.getString(R.string.login_reg_connerror));

        tryLogin("1001", "1234", "1500");
        waitForDialog(login.getString(R.string.apecomm_socketerr));
        assertFalse(AppDriver.mainStarted(login));
    }
}
