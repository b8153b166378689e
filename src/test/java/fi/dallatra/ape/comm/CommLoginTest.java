/*
 * Drives the app through AppDriver under Robolectric and checks both ends of the dispatch link:
 * the messages the app sends (ACAR, AUTH, QUIT, read back from app.dispatch) and what it stores or
 * shows in reply. Each test starts from its own AppDriver, built in setUp and stopped in tearDown.
 * The login-based tests rely on app.login() leaving a logged-in main screen. The operator test
 * sends server commands through app.dispatch.command and reads the app's replies from one shared
 * answers list in arrival order.
 */
package fi.dallatra.ape.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start against the dispatch stand-in: the car is registered from the login screen,
 * the driver logs in and out, and the server's operator reads files and settings and changes one.
 */
@RunWith(RobolectricTestRunner.class)
public class CommLoginTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Reads the message of the newest dialog. It casts that dialog to AlertDialog, so it only
     * suits steps whose last dialog is an alert, such as the registration result.
     */
    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void carIsRegisteredFromTheLoginScreen() throws Exception {
        LoginActivity login = app.registerCar();
        // received("ACAR") returns each ACAR message split into fields. The first one must carry
        // the car's registration and 4711 after the command name.
        assertArrayEquals(new String[]{"ACAR", "ABC-123", "4711"}, app.dispatch.received("ACAR").get(0));
        assertEquals(login.getString(R.string.login_reg_success), dialogMessage());
        // The registration appears on the login screen as the text of a Button view, hence the
        // cast.
        assertEquals("ABC-123", ((Button) login.findViewById(R.id.editTextCarReg)).getText().toString());
        // ACARREP's car PIN, id and company are kept in client.conf for AUTH.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(login.getFilesDir(), "client.conf").toPath()), StandardCharsets.UTF_8));
        assertTrue(saved.getBoolean("carReady"));
        assertEquals("9012", saved.getString("carPIN"));
        assertEquals("12", saved.getString("carId"));
        assertEquals("1", saved.getString("YID"));
    }

    @Test
    public void driverLogsInToTheCompanysServer() throws Exception {
        app.login();
        // Only fields 0 to 4 of the first AUTH are compared here. The car PIN among them is the
        // 9012 that registration kept in client.conf. Field 6 is checked separately, and field 5
        // is not compared.
        assertEquals(Arrays.asList("AUTH", "1001", "ABC-123", "9012", "1500"), Arrays.asList(app.dispatch.received("AUTH").get(0)).subList(0, 5));
        assertEquals("1234", app.dispatch.received("AUTH").get(0)[6]);
        assertEquals("al", AppGlobals.Comm.get("apecomm0").getConnectedServerAddress()); // alpha.dispatch.example
        ApeComm.SessionInfo si = AppDriver.session();
        // The session's car id 12 is the same carId that registration keeps in client.conf.
        assertEquals(12, si.CarId);
        assertEquals(101, si.ShortUserId);
        // The stand-in has no travels or receipts of car 12 yet (AREP base 12/0); the login's log line takes 12/1.
        assertEquals("12/2", AppGlobals.TPM.peekNextTravelId());
        assertEquals("12/2", AppGlobals.TPM.peekNextPaymentId());
    }

    @Test
    public void logoutSendsTheEndKilometresAndReturnsToTheLoginScreen() throws Exception {
        MainActivity main = app.login();
        // Logout is pressed only after the shift session exists, so it acts on an opened shift and
        // does not race the start-up after login.
        waitFor("shift opened", () -> AppDriver.session().driverShiftSession != null);
        main.findViewById(R.id.logoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirmation's handler run and raise the kilometre
        // dialog before it is taken as the latest dialog.
        shadowOf(getMainLooper()).idle();
        Dialog km = ShadowDialog.getLatestDialog(); // SINTTI asks the end kilometres
        ((EditText) km.findViewById(R.id.logout_kms_value)).setText("1620");
        km.findViewById(R.id.logout_kms_ok).performClick();
        // The main screen finishing shows that the kilometre entry was accepted. The QUIT is
        // checked only after that.
        waitFor("main screen closed", main::isFinishing);

        // Robolectric does not pass the finished screen's result back by itself, so the login
        // screen is given it here, as it would get it on a device.
        shadowOf(app.login).receiveResult(main.getIntent(), Activity.RESULT_CANCELED, null);
        // Waits for the QUIT message, whose only field after the command is the 1620 typed into
        // the kilometre dialog.
        assertArrayEquals(new String[]{"QUIT", "1620"}, app.dispatch.awaitReceived("QUIT", 1, 20000));
        assertEquals("", ((EditText) app.login.findViewById(R.id.editTextUserId)).getText().toString());
        assertEquals("", ((EditText) app.login.findViewById(R.id.editTextUserPIN)).getText().toString());
    }

    @Test
    public void operatorReadsFilesAndSettingsAndChangesOne() throws Exception {
        app.login();
        // The list grows as the app answers operator commands. Its size counts the answers so far,
        // and its indices follow the order of the commands.
        List<String> answers = app.dispatch.chconfResults();
        app.dispatch.command("chconf ABC-123 meterDiscount=10");
        waitFor("setting changed", () -> answers.size() == 1);
        assertEquals("OK meterDiscount = 10", answers.get(0));

        app.dispatch.command("fileget ABC-123 client.conf"); // the saved file, deflated
        waitFor("file sent", () -> answers.size() == 2);
        // The file read back already holds meterDiscount 10, which shows the setting was written
        // to client.conf and not only acknowledged.
        assertEquals("10", new JSONObject(answers.get(1)).getString("meterDiscount"));

        app.dispatch.command("chconfget ABC-123");
        app.dispatch.command("fileget ABC-123 ls");
        app.dispatch.command("fileget ABC-123 .."); // above the log directory: refused
        // The three commands go out back to back, and answers 2 to 4 are expected in the order
        // they were sent.
        waitFor("three answers", () -> answers.size() == 5);
        assertEquals("ABC-123", new JSONObject(answers.get(2)).getString("carReg"));
        // The listing names client.conf followed by a space, hence the trailing space in the
        // match. The whole listing is used as the failure message.
        assertTrue(answers.get(3), answers.get(3).contains("client.conf "));
        assertEquals("..", answers.get(4));
    }
}
