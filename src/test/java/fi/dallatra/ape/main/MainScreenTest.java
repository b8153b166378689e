/*
 * Drives the app under Robolectric through AppDriver: each test logs in, then presses views, menu
 * items and dialog buttons as a user would and checks which activity is started next, what the
 * dispatch server object received, what a dialog says or what was saved. A fresh AppDriver is made
 * before each test and stopped after it. The static helpers press and dialogText find a view by
 * its visible text and read the latest alert dialog. Two tests first register the car, save a
 * client configuration with modules turned off and restart the app before logging in.
 */
package fi.dallatra.ape.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AccountViewerActivity;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BulletinsActivity;
import fi.dallatra.ape.LatestTravelsActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MemoActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.RefundActivity;
import fi.dallatra.ape.SettingsActivity;
import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.io.LinjakilpiActivity;
import fi.dallatra.ape.tds.OpenOrdersActivity;
import fi.dallatra.ape.tds.PreOrdersActivity;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.StationInfoActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import static fi.dallatra.ape.AppDriver.next;
import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after a real login, its start-up work against the stand-in servers and its
 * buttons; the shared menu of BaseActivity on a screen whose layout has no Toolbar; the app settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Made anew in setUp for every test; tests reach the login, the dispatch server object and the
     * main screen controller through it.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Stopping in an @After method runs even after a failing test.
        app.stop();
    }

    /** Presses the button with this text, as a user can: it must be shown and enabled. */
    static void press(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, so
        // "Tiedotteet" also finds a button reading "Tiedotteet (3)".
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a text that is part of two views' labels fails here
        // instead of clicking one of them.
        assertEquals(text, 1, found.size());
        // performClick would also work on a hidden or disabled view; this check keeps the test to
        // what a user could actually press.
        assertTrue(text, found.get(0).isShown() && found.get(0).isEnabled());
        found.get(0).performClick();
    }

    static String dialogText() {
        // Gives an empty string when no alert dialog has been shown, so callers can use the result
        // as an assertion message without a null check.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void mainScreenOpensAfterLoginAndStartsItsWork() throws Exception {
        MainActivity main = app.login();
        Application ctx = ApplicationProvider.getApplicationContext();
        // getNextStartedService takes the oldest started service intent not yet read, so the
        // location service has to be the first one started by the login.
        assertEquals(ApeLocationService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
        // the dispatch module takes orders; the locations, fee table, app version and order data are asked for
        assertTrue(AppGlobals.TDS.isAcceptingOrders());
        // Each command must arrive at least once within the limit; the command name is the
        // assertion message, so a failure names the request that never came.
        for (String cmd : new String[]{"GETLOCATIONS_NODTD", "GET_FEETABLE_VALID", "GET_APP_VERSION_UPDATE", "A_SQLiteUpdateRequest", "TDS_GET_ORDERS_DIGEST"})
            assertNotNull(cmd, app.dispatch.awaitReceived(cmd, 1, 10000));
        // Field 1 of the first update request is the date it asks from; the manual update in the
        // shared-menu test sends the same value.
        assertEquals("2000-01-01 00:00:00", app.dispatch.received("A_SQLiteUpdateRequest").get(0)[1]);
        // the car's configuration turns the bulletins on; back on the main screen their unread count shows
        waitFor("car configuration", () -> AppGlobals.Conf.optBoolean("enableBulletins"));
        // The screen is paused and resumed only after the configuration has turned bulletins on,
        // so its resume runs with the setting in place.
        app.main.pause().resume();
        Button bulletins = main.findViewById(R.id.main_bulletins_button);
        // The pattern needs one or more digits in parentheses, so "Tiedotteet (0)" passes as well;
        // only a label without a count fails.
        waitFor("unread bulletins counted", () -> bulletins.getText().toString().matches("Tiedotteet \\(\\d+\\)"));
        AppDriver.screenshot(main, "main");

        // "1 - 4" opens the reservation list with the meterdrive extra set to true.
        press(main, "1 - 4");
        // getNextStartedActivity removes the intent it returns, so each later check in the loop
        // reads the intent of its own press.
        Intent meter = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservationListActivity.class.getName(), meter.getComponent().getClassName());
        assertTrue(meter.getBooleanExtra("meterdrive", false));
        // Pairs of button text and expected activity; two texts lead to ReservationListActivity,
        // and for them only the class is checked, not the extras.
        Object[][] buttons = {{"Sopimushinta", ReservationListActivity.class}, {"Varaukset", ReservationListActivity.class},
                {"Avoimet tilaukset", OpenOrdersActivity.class}, {"Ennakkotilaukset", PreOrdersActivity.class},
                {"Asematiedot", StationInfoActivity.class}, {"Viimeisimmät matkat", LatestTravelsActivity.class},
                {"Raportit", AccountViewerActivity.class}, {"Tiedotteet", BulletinsActivity.class}, {"Muistio", MemoActivity.class},
                {"Linjakilpi", LinjakilpiActivity.class}, {"Hyvitys", RefundActivity.class}};
        for (Object[] b : buttons) {
            press(main, (String) b[0]);
            assertEquals((String) b[0], ((Class<?>) b[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sharedMenuShowsOnAScreenWithoutItsOwnToolbar() throws Exception {
        Application ctx = ApplicationProvider.getApplicationContext();
        // A bonded device with a fixed address is set on the adapter before login, so the chooser
        // can list it and the saved address can be compared later.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(ctx.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(printer));
        MainActivity main = app.login();
        press(main, "Viimeisimmät matkat");
        LatestTravelsActivity travels = next(main, LatestTravelsActivity.class);
        Menu menu = ((Toolbar) travels.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_appsettings).isVisible());
        AppDriver.screenshot(travels, "latest_travels");

        // performIdentifierAction runs each item's action as a tap would, without opening the
        // menu.
        menu.performIdentifierAction(R.id.action_mainactivity_icon_internet, 0);
        // The dialog text doubles as the assertion message, so a failure shows what the dialog
        // really said.
        assertTrue(dialogText(), dialogText().startsWith("Yhteys palvelimeen on kunnossa"));
        menu.performIdentifierAction(R.id.action_gps, 0);
        assertEquals("GPS-sijaintia ei ole saatu.", dialogText());
        menu.performIdentifierAction(R.id.action_manualsqliteupdate, 0);
        // The manual update is the second request of this command, so the count is 2; its date
        // field matches the first request's.
        assertEquals("2000-01-01 00:00:00", app.dispatch.awaitReceived("A_SQLiteUpdateRequest", 2, 10000)[1]);

        // the receipt printer chosen here is kept and greeted with a test line
        menu.performIdentifierAction(R.id.action_bluetooth, 0);
        // The Bluetooth item starts the device chooser for a result; that intent is used to build
        // a real BluetoothActivity whose list can be clicked.
        Intent pick = shadowOf(travels).getNextStartedActivityForResult().intent;
        BluetoothActivity chooser = Robolectric.buildActivity(BluetoothActivity.class, pick).setup().get();
        ((ListView) chooser.findViewById(R.id.bluetooth_devlist)).performItemClick(null, 1, 1);
        // The chooser and the travels screen are built separately, so the chooser's result code
        // and intent are handed back by hand after the click on position 1 picked the printer.
        shadowOf(travels).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("00:11:22:33:44:55", AppGlobals.Conf.getString("BT.Printer"));
        // What the app wrote to the printer's RFCOMM socket is read back through the socket
        // shadow's output stream sink.
        InputStream in = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        byte[] greeting = "TULOSTIN KYTKETTY\n".getBytes(StandardCharsets.UTF_8);
        // Polls until every byte of the greeting is available, so the single read below cannot
        // return a partial line.
        waitFor("printer greeted", () -> {
            try {
                return in.available() >= greeting.length;
            } catch (Exception e) {
                // The condition cannot throw a checked exception, so an IOException from available
                // is rethrown as an assertion failure.
                throw new AssertionError(e);
            }
        });
        byte[] got = new byte[greeting.length];
        assertEquals(greeting.length, in.read(got));
        // Compared as strings so that a mismatch prints readable text.
        assertEquals(new String(greeting, StandardCharsets.UTF_8), new String(got, StandardCharsets.UTF_8));

        // the calendar screen is a plain FragmentActivity: the window's own action bar carries the menu
        press(main, "Muistio");
        MemoActivity memo = next(main, MemoActivity.class);
        assertTrue(memo.getActionBar().isShowing());
        AppDriver.screenshot(memo, "memo");
    }

    @Test
    public void settingsAreKept() throws Exception {
        MainActivity main = app.login();
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_appsettings, 0);
        SettingsActivity settings = next(main, SettingsActivity.class);
        // The message time starts at 5, shown with two digits.
        TextView time = settings.findViewById(R.id.appsettings_messagetime);
        assertEquals("05", time.getText().toString());
        // Seven presses from 5 would reach 12, so the shown 10 proves the value stops at its upper
        // limit.
        for (int i = 0; i < 7; i++) press(settings, "+");
        assertEquals("at most 10 s", "10", time.getText().toString());
        // The label is the minus sign character, not a hyphen; one press takes 10 to the 9
        // expected in the saved preferences.
        press(settings, "−");
        ((CheckBox) settings.findViewById(R.id.appsettings_messagesound)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.appsettings_tdsSoundForever)).setChecked(true);
        press(settings, "Tallenna");
        assertTrue(settings.isFinishing());

        SharedPreferences prefs = main.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails.
        assertEquals(9, prefs.getInt("messageTime", 0));
        assertFalse(prefs.getBoolean("messageSound", true));
        assertTrue(prefs.getBoolean("tdsSoundForever", false));
        // A new settings screen reads the saved values back: 9 shows as "09".
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("09", ((TextView) settings.findViewById(R.id.appsettings_messagetime)).getText().toString());
        // Ten presses from 9 would go below zero, so "01" proves the lower limit of 1.
        for (int i = 0; i < 10; i++) press(settings, "−");
        assertEquals("at least 1 s", "01", ((TextView) settings.findViewById(R.id.appsettings_messagetime)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.appsettings_messagesound)).isChecked());
    }

    @Test
    public void mainScreenStartsAndLogsOutWithTheDispatchModuleOff() throws Exception {
        // a company whose client configuration has the dispatch module off: no TDS, yet the main screen opens and logs out
        app.registerCar();
        // The module is switched off in the saved client configuration before the restart, so the
        // app comes up with it for the login.
        AppGlobals.Conf.put("EMOD_TDS", false);
        AppGlobals.saveClientConf();
        app.restart();
        MainActivity main = app.login();
        // With the module off no TDS object exists, yet the main screen stays open and its 1-2
        // button shows.
        assertNull(AppGlobals.TDS);
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.main_12_button).isShown());

        // Logout first asks for confirmation; the positive button is pressed on that dialog.
        main.findViewById(R.id.logoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work, so the kilometre dialog exists before it is
        // taken as the latest dialog.
        shadowOf(getMainLooper()).idle();
        Dialog km = ShadowDialog.getLatestDialog();
        ((EditText) km.findViewById(R.id.logout_kms_value)).setText("1620");
        km.findViewById(R.id.logout_kms_ok).performClick();
        // Finishing after the kilometre reading of 1620 is polled with waitFor rather than checked
        // at once.
        waitFor("main screen closed", main::isFinishing);
    }

    @Test
    public void meterTripStartsAndIsCancelledWithTheDispatchAndMessagesModulesOff() throws Exception {
        // a company with neither the dispatch nor the messages module, and trip cancelling allowed
        app.registerCar();
        // The messages module is off as well and cancelling a trip is allowed; none of this takes
        // effect until it is saved and the app restarted.
        AppGlobals.Conf.put("EMOD_TDS", false);
        AppGlobals.Conf.put("EMOD_IMSG", false);
        AppGlobals.Conf.put("enableCancelTrip", true);
        AppGlobals.saveClientConf();
        app.restart();
        MainActivity main = app.login();
        assertNull(AppGlobals.TDS);
        // Neither the TDS nor the Mailbox object is created with both modules off.
        assertNull(AppGlobals.Mailbox);

        // a meter trip from the main screen, cancelled through the actions dialog
        main.findViewById(R.id.main_12_button).performClick();
        ReservationListActivity list = next(main, ReservationListActivity.class);
        // A trip not taken from the list goes straight to the meter screen.
        list.beginTripNotFromList(null);
        MeterActivity meter = next(list, MeterActivity.class);
        meter.findViewById(R.id.meter_actions).performClick();
        // Cancelling is in the actions dialog and asks for confirmation; the looper is idled after
        // the positive button before the meter screen is checked for finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.meter_actions_cancel_trip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(meter.isFinishing());
    }
}
