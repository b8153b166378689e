/*
 * Drives the login screen's toolbar menu through choose(), which runs a menu item and idles the
 * main looper. The tests then read the resulting alert, or follow the screen into its new instance
 * when an item recreates it. The factory-reset test first builds up state by logging in and out.
 * It then checks that files, preferences and the reservation table are emptied while .save files
 * stay, and that the next start asks for the company code again. The NFC test turns on the shadow
 * NFC hardware before registering the company, then reads a mock tag on the NFC test screen.
 */
package fi.dallatra.ape.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.CompanyRegistration;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.NFCTestActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.next;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's menu (version info, receipt printer model, day/night theme, factory reset) and its
 * NFC test screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginMenuTest {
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
     * Asserts that the item is visible before running it. It then idles the main looper, so any
     * dialog or recreate the item triggers has happened on return.
     */
    static void choose(Activity screen, int item) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads the newest AlertDialog that the shadow tracks, so it only suits items that answer with
     * an alert.
     */
    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The screen of this class that is now in front (after a recreate it is a new instance). */
    static <T extends Activity> T inFront(Class<T> cls) {
        // Skips activities that are finishing, so a screen on its way out is never returned in
        // place of its replacement.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            if (cls.isInstance(a) && !a.isFinishing()) return cls.cast(a);
        throw new AssertionError(cls.getSimpleName() + " not in front");
    }

    @Test
    public void versionInfoAndPrinterModel() throws Exception {
        LoginActivity login = app.registerCompany();
        choose(login, R.id.action_versioninfo);
        // Before any car is registered, the last line reports no car.
        assertEquals("Ohjelmisto: Android/BussiAPE\nVersio: 144\nAuto: ei rekisteröity", dialogText());
        app.registerCar();
        choose(login, R.id.action_versioninfo);
        // After registerCar the same alert ends with the car's registration.
        assertTrue(dialogText(), dialogText().endsWith("Auto: ABC-123"));

        choose(login, R.id.action_receiptformatter);
        Dialog models = ShadowDialog.getLatestDialog();
        models.findViewById(R.id.receiptformatter_mtpii2).performClick();
        models.findViewById(R.id.receiptformatter_okbtn).performClick();
        // Pressing OK saves the chosen model in AppGlobals.Conf under BT.Printer.Model.
        assertEquals("MTPii2", AppGlobals.Conf.getString("BT.Printer.Model"));
        choose(login, R.id.action_receiptformatter);
        assertTrue("the model kept is shown chosen", ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.receiptformatter_mtpii2)).isChecked());
    }

    @Test
    public void themeSwitchesBetweenDayAndNight() throws Exception {
        LoginActivity day = app.registerCar();
        choose(day, R.id.action_theme);
        // Switching the theme recreates the login screen, so the one now in front is a new
        // instance.
        LoginActivity night = inFront(LoginActivity.class);
        assertNotSame(day, night);
        assertEquals(1, ApeUtil.getTheme());
        // app.login is pointed at the recreated screen, so AppDriver logs in from the live
        // instance and not from the replaced day one.
        app.login = night;
        MainActivity main = app.login();
        // In the night theme the window background is apeFormBackground. The day theme uses
        // apeFormBackground_Day, checked at the end.
        assertEquals("the night background", main.getColor(R.color.apeFormBackground),
                ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
        AppDriver.screenshot(main, "main_night");

        choose(night, R.id.action_theme);
        assertEquals(0, ApeUtil.getTheme());
        // Switching back recreates the screen again, now in the day theme (0).
        LoginActivity dayAgain = inFront(LoginActivity.class);
        assertEquals(dayAgain.getColor(R.color.apeFormBackground_Day),
                ((ColorDrawable) dayAgain.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void factoryResetEmptiesFilesPreferencesAndDatabase() throws Exception {
        MainActivity main = app.login();
        // Waits until the import after login has filled vehicle_reservations, so the reset has
        // rows to remove.
        waitFor("driving lists imported", () -> DatabaseUtils.queryNumEntries(AppGlobals.Database.getDatabase(), "vehicle_reservations") > 0);
        // Also waits for logoutKm in AppGlobals.Conf, so the car's configuration has arrived
        // before logging out.
        waitFor("car configuration", () -> AppGlobals.Conf.optBoolean("logoutKm"));
        // logOut is called directly with a null view instead of through the button.
        main.logOut(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog kms = ShadowDialog.getLatestDialog();
        ((EditText) kms.findViewById(R.id.logout_kms_value)).setText("1620");
        kms.findViewById(R.id.logout_kms_ok).performClick();
        waitFor("logged out", main::isFinishing);
        LoginActivity login = app.login;
        // The main screen's actual result code and intent are handed to the login screen, because
        // Robolectric does not deliver them by itself.
        shadowOf(login).receiveResult(main.getIntent(), shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        // A one-byte printer.save is written so the checks below can show that .save files survive
        // the reset.
        try (FileOutputStream out = login.openFileOutput("printer.save", Context.MODE_PRIVATE)) {
            out.write(1);
        }

        choose(login, R.id.action_login_deleteclientconf);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Only the start of the alert is matched.
        assertTrue(dialogText(), dialogText().startsWith("Tehdasasetukset palautettu onnistuneesti."));
        for (String f : login.fileList())
            assertTrue(f, f.endsWith(".save") || new File(login.getFilesDir(), f).isDirectory());
        assertTrue(new File(login.getFilesDir(), "printer.save").exists());
        assertFalse(AppGlobals.Conf.getBoolean("carReady"));
        // client.conf is back to its shipped content, whose tmcpAddrs is the loopback address.
        assertEquals("client.conf as shipped", "127.0.0.1", AppGlobals.Conf.getString("tmcpAddrs"));
        // The comm shared preferences are emptied too.
        assertTrue(login.getSharedPreferences("comm", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, DatabaseUtils.queryNumEntries(AppGlobals.Database.getDatabase(), "vehicle_reservations"));

        // started again, the app is a new install: the company code comes first
        LoginActivity restarted = app.restart();
        // The restarted login screen starts CompanyRegistration first, as on a new install.
        assertEquals(CompanyRegistration.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nfcTestShowsTheCardRead() throws Exception {
        Application ctx = ApplicationProvider.getApplicationContext();
        // NFC is turned on in the package manager, in the adapter's hardware flag and in the
        // adapter itself, all before registerCompany.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ctx);
        shadowOf(adapter).setEnabled(true);
        LoginActivity login = app.registerCompany();
        MainScreenTest.press(login, "NFC-testi");
        NFCTestActivity nfc = next(login, NFCTestActivity.class);
        TextView text = nfc.findViewById(R.id.nfc_text);
        assertEquals("Tuo kortti lukijalle.", text.getText().toString());
        // Opening the screen puts the adapter into reader mode, which is needed for the tag
        // dispatched next to reach it.
        assertTrue(shadowOf(adapter).isInReaderMode());
        shadowOf(adapter).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        // Idling lets the update from the tag callback reach the text view.
        shadowOf(getMainLooper()).idle();
        // Only the start is matched, since the identifier that follows comes from the mock tag.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Kortti luettu\nTunniste: "));
        assertEquals("NFC-testi", nfc.getActionBar().getTitle().toString());
    }
}
