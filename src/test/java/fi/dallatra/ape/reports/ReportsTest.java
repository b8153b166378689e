/*
 * Checks the report screens that take the driver's PIN: the account report with its printout, the
 * fuel card and fee views, the latest travels list, and the receipt archive. A helper queues one
 * paid trip the same way the meter and receipt code do and waits until the dispatch server holds
 * both events, so each report has data to compute from. The printer is a paired Robolectric
 * Bluetooth device, chosen through the app's own chooser activity, and everything written to its
 * socket is read back and compared. Other tests cover a wrong PIN, a driver with no trips, and a
 * travels reply with blank times injected straight into the message handler.
 */
package fi.dallatra.ape.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AccountViewerActivity;
import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.ID;
import fi.dallatra.ape.LatestTravelsActivity;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.tds.ReceiptArchiveNew;
import fi.dallatra.ape.util.ReceiptView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's reports, fetched with the PIN from the dispatch stand-in, which computes them
 * from the travel and payment events the app queued to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private AppDriver app;
    /**
     * Filled in by trip() with the full ids of the queued travel and payment. They are null in
     * tests that never call it, and later assertions compare the listed ids against them.
     */
    private String travelId, receiptId;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A 7.5 km trip paid 23,40 in cash, queued the way MeterActivity and Receipt queue it; waits until the server has it. */
    private void trip() throws Exception {
        ApeComm.SessionInfo si = AppDriver.session();
        ApeComm comm = AppGlobals.Comm.get("apecomm0");
        // The trip ends now and starts 900,000 ms (15 minutes) earlier; its 7.5 km is what the
        // account report prints as "7,5 km".
        Date end = new Date();
        ID travel = AppGlobals.TPM.nextTravelId();
        comm.queueSaveFile_QSEND("travel_", travel.Id + "", AppGlobals.TPM.createTravelEvent(travel, new Date(end.getTime() - 900000),
                end, 7.5f, si.UserId, si.CarRegNumber, "normaali", "", "", 60.17f, 24.94f));
        ID receipt = AppGlobals.TPM.nextPaymentId();
        // The total is 23.40, which is what the report, the travel dialog and the archive later
        // show; the two further amounts 5.90 and 17.50 add up to it. The receipt text carries the
        // payment's full id, and the archive test expects that exact text back.
        comm.queueSaveFile_QSEND("payment_", String.valueOf(receipt.Id), AppGlobals.TPM.createPaymentEvent(receipt, end, 23.40f, 0,
                5.90f, 17.50f, 0, "kateinen", "", travel, "", 10f, 0, null, 60.17f, 24.94f, "KUITTI " + receipt.FullId + "\nSUMMA 23,40"));
        // Other QSEND traffic is ignored; the wait passes only when exactly two travel or payment
        // files have arrived, one of each from this call.
        AppDriver.waitFor("trip kept by the server", () -> app.dispatch.qsends().stream()
                .filter(q -> q.file.startsWith("travel_") || q.file.startsWith("payment_")).count() == 2);
        travelId = travel.FullId;
        receiptId = receipt.FullId;
    }

    /** Taps a main screen button once the car configuration has enabled it. */
    private static <T extends Activity> T open(MainActivity main, int button, Class<T> cls) throws Exception {
        View b = main.findViewById(button);
        AppDriver.waitFor("button enabled", b::isEnabled);
        b.performClick();
        return AppDriver.next(main, cls);
    }

    /**
     * Reads a TextView of the activity as a plain string; an id for any other kind of view fails
     * with a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the printer chosen in the login menu received since the last call. */
    private static String printed(BluetoothDevice printer) {
        try {
            // Robolectric records the socket's outgoing bytes in this sink stream. A read drains
            // them, which is why each call sees only what was written since the previous call.
            InputStream in = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                    .getOutputStreamSink();
            // available() sizes the buffer to what is waiting. When nothing is waiting the buffer
            // is empty, read returns 0 and the result is "".
            byte[] b = new byte[in.available()];
            // ISO-8859-1 turns each byte into exactly one character, so the byte count equals the
            // string length and no byte sequence can fail to decode.
            return new String(b, 0, in.read(b), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            // Rethrown unchecked so the helper can be called inside waitFor lambdas, whose
            // conditions cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportAfterATripShowsItsSumAndIsPrinted() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Application context = ApplicationProvider.getApplicationContext();
        // The paired devices are set before registration so the chooser opened from the login menu
        // lists this one device.
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(printer));
        LoginActivity login = app.registerCompany();
        while (shadowOf(login).getNextStartedActivity() != null) ;
        shadowOf(login).clickMenuItem(R.id.action_bluetooth);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        BluetoothActivity chooser = Robolectric.buildActivity(BluetoothActivity.class, pick).setup().get();
        ((ListView) chooser.findViewById(R.id.bluetooth_devlist)).performItemClick(null, 1, 1);
        shadowOf(login).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        MainActivity main = app.login();
        trip();

        AccountViewerActivity report = open(main, R.id.main_account_viewer_button, AccountViewerActivity.class);
        ((EditText) report.findViewById(R.id.account_pin_value)).setText("1234");
        report.findViewById(R.id.account_getinfo_button).performClick();
        // The report text is replaced only when the server's answer arrives, so the wait polls for
        // its heading before the full text is read.
        AppDriver.waitFor("report shown", () -> text(report, R.id.account_infofield).startsWith("TILITYSRAPORTTI"));
        String shown = text(report, R.id.account_infofield);
        // The (?s) flag lets ".*" run across line breaks, and " +" accepts whatever padding lines
        // the amounts up in columns. The decimal comma is required in each amount, so "7.5" would
        // not match.
        assertTrue(shown, shown.matches("(?s).*Tuottava +7,5 km\n.*Käteinen +23,40\n.*Yhteensä +23,40\n.*"));

        report.findViewById(R.id.account_print_button).performClick();
        StringBuilder paper = new StringBuilder();
        // Each poll appends only the newly printed bytes, so the builder gathers the whole
        // printout across polls until its total line appears; indexOf > 0 also requires text
        // before that line.
        AppDriver.waitFor("report printed", () -> paper.append(printed(printer)).indexOf("Yhteens") > 0);
        assertTrue(paper.toString(), paper.indexOf("TILITYSRAPORTTI") > 0);

        // the fuel card purchases of the car, and the fee table the server sent at login
        report.findViewById(R.id.account_polttoaine).performClick();
        AppDriver.waitFor("fuel card shown", () -> text(report, R.id.account_infofield).startsWith("Polttoainekortti 7077 0000 1234"));
        // While the fuel card text is shown the print button is disabled; showing the fees enables
        // it again.
        assertFalse(report.findViewById(R.id.account_print_button).isEnabled());
        report.findViewById(R.id.account_fees_button).performClick();
        // Read without waiting because the fee table sent at login is already held by the app, so
        // the text changes within the click.
        shown = text(report, R.id.account_infofield);
        assertTrue(shown, shown.startsWith("TAKSAT") && shown.matches("(?s).*Perusmaksu arki +5,90\n.*1-2 henkilöä +1,59\n.*Avustus +5,00\n.*"));
        assertTrue(report.findViewById(R.id.account_print_button).isEnabled());
    }

    @Test
    public void latestTravelsListTheTrip() throws Exception {
        MainActivity main = app.login();
        trip();
        LatestTravelsActivity travels = open(main, R.id.main_latest_travels_button, LatestTravelsActivity.class);
        ((EditText) travels.findViewById(R.id.latest_travels_pin_edit)).setText("1234");
        travels.findViewById(R.id.latest_travels_pin_send).performClick();
        ListView list = travels.findViewById(R.id.latest_travels_listview);
        // The adapter is set only when the server's reply is handled, so a non-null adapter marks
        // the list as loaded.
        AppDriver.waitFor("travels listed", () -> list.getAdapter() != null);
        // Accepting the PIN hides the PIN entry; the wrong-PIN test shows that the list stays
        // visible even when the reply holds no rows.
        assertEquals(View.GONE, travels.findViewById(R.id.latest_travels_pin_layout).getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        // The row is built straight from the adapter, and clicking it opens the trip's detail
        // dialog, read back as the latest alert dialog.
        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(travelId, ((TextView) info.findViewById(R.id.dialog_prev_travel_id)).getText().toString());
        // Formatted with the JVM's default locale, so the expectation follows the same decimal
        // separator as the dialog.
        assertEquals(String.format("%.2f", 23.40), ((TextView) info.findViewById(R.id.dialog_prev_travel_sum)).getText().toString());
        assertEquals("normaali", ((TextView) info.findViewById(R.id.dialog_prev_travel_type)).getText().toString());
    }

    @Test
    public void receiptArchiveListsTheTripsReceipt() throws Exception {
        // car XYZ-789 has the receipt archive on (ABC-123 has it off in the car configuration)
        app.registerCar("XYZ-789", "1234");
        // Registering a second car replaces the configuration; the wait ensures the receipt
        // archive button reflects car XYZ-789 before login.
        AppDriver.waitFor("car registered", () -> AppGlobals.Conf.optBoolean("carReady"));
        MainActivity main = app.login();
        trip();
        ReceiptArchiveNew archive = open(main, R.id.main_receipt_archive_button, ReceiptArchiveNew.class);
        ((EditText) archive.findViewById(R.id.receipt_archive_pin_edit)).setText("1234");
        archive.findViewById(R.id.receipt_archive_pin_send).performClick();
        ListView list = archive.findViewById(R.id.receipts_listview);
        AppDriver.waitFor("receipts listed", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The header is the car, a space, the receipt's full id and exactly three trailing spaces;
        // the amount next to it uses a dot, unlike the report's decimal comma.
        assertEquals("XYZ-789 " + receiptId + "   ", ((TextView) row.findViewById(R.id.lblListHeader)).getText().toString());
        assertEquals("23.40 €", ((TextView) row.findViewById(R.id.lblListHeaderExtra)).getText().toString());

        row.performClick();
        // Clicking the row starts the receipt viewer, which is given the stored receipt text as a
        // string extra, identical to the text trip() queued.
        Intent view = shadowOf(archive).getNextStartedActivity();
        assertEquals(ReceiptView.class.getName(), view.getComponent().getClassName());
        assertEquals("KUITTI " + receiptId + "\nSUMMA 23,40", view.getStringExtra("receipt"));
    }

    @Test
    public void wrongPinIsRefusedAndNothingDrivenListsNothing() throws Exception {
        MainActivity main = app.login();
        AccountViewerActivity report = open(main, R.id.main_account_viewer_button, AccountViewerActivity.class);
        ((EditText) report.findViewById(R.id.account_pin_value)).setText("9999");
        report.findViewById(R.id.account_getinfo_button).performClick();
        AppDriver.waitFor("refusal shown", () -> text(report, R.id.account_infofield).equals("Väärä PIN-koodi"));
        // A refused PIN leaves nothing printable, so printing stays disabled.
        assertFalse(report.findViewById(R.id.account_print_button).isEnabled());
        // without a PIN the fuel card is not asked for
        ((EditText) report.findViewById(R.id.account_pin_value)).setText("");
        // With the PIN field empty the fuel card button sends nothing; the server's request log
        // for that kind stays empty.
        report.findViewById(R.id.account_polttoaine).performClick();
        assertEquals(0, app.dispatch.received("GetPolttoaineInfo").size());

        LatestTravelsActivity travels = open(main, R.id.main_latest_travels_button, LatestTravelsActivity.class);
        ((EditText) travels.findViewById(R.id.latest_travels_pin_edit)).setText("9999");
        travels.findViewById(R.id.latest_travels_pin_send).performClick();
        // The travels screen shows its refusal in an alert dialog rather than in a text field. The
        // wait scans every shown dialog, because the latest one may not be the refusal.
        AppDriver.waitFor("refusal shown", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof AlertDialog && "Väärä PIN-koodi".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        ((EditText) travels.findViewById(R.id.latest_travels_pin_edit)).setText("1234");
        travels.findViewById(R.id.latest_travels_pin_send).performClick();
        ListView list = travels.findViewById(R.id.latest_travels_listview);
        AppDriver.waitFor("empty list shown", () -> list.getAdapter() != null);
        // The right PIN with no trip driven gives an adapter with zero rows, yet the list itself
        // is made visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void latestTravelWithoutEndOrDueTimeStillListsAndOpens() throws Exception {
        // a reply whose trip has no end or due time: the row binds and its details open with those times blank
        MainActivity main = app.login();
        LatestTravelsActivity travels = open(main, R.id.main_latest_travels_button, LatestTravelsActivity.class);
        ((EditText) travels.findViewById(R.id.latest_travels_pin_edit)).setText("1234");
        travels.findViewById(R.id.latest_travels_pin_send).performClick();
        ListView list = travels.findViewById(R.id.latest_travels_listview);
        // The empty reply to the real PIN is awaited first, so the injected reply below is handled
        // after it and is the one the list ends up showing.
        AppDriver.waitFor("empty list shown", () -> list.getAdapter() != null);
        // The trip has an id, a start time, distance, type and sum, but its arrival and due time
        // elements are present and empty.
        String xml = "<LatestTravels><Travel><travel_id>12/9</travel_id><lahtoaika>2024-05-01 08:00:00</lahtoaika>"
                + "<saapumisaika></saapumisaika><duedate></duedate><ajomatka>7.5</ajomatka><ajoneuvo>ABC-123</ajoneuvo>"
                + "<tyyppi>normaali</tyyppi><cust_name></cust_name><osoite></osoite><order_id></order_id><selite></selite>"
                + "<summa>23.40</summa><customercount>1</customercount><cust_phone></cust_phone><tunniste></tunniste></Travel></LatestTravels>";
        // processMessage is private, so it is reached by reflection. The message is the kind name,
        // a line break and the Base64 of the UTF-8 XML, handled as if the server had sent it.
        Method reply = ApeComm.class.getDeclaredMethod("processMessage", String.class);
        reply.setAccessible(true);
        reply.invoke(AppGlobals.Comm.get("apecomm0"), "LatestTravels\n" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
        AppDriver.waitFor("trip listed", () -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        // An empty end time binds as blank text rather than failing the row.
        assertEquals("", ((TextView) row.findViewById(R.id.prev_travels_endtime)).getText().toString());
        row.performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("12/9", ((TextView) info.findViewById(R.id.dialog_prev_travel_id)).getText().toString());
        // The detail dialog likewise shows an empty due date while still carrying the trip id
        // "12/9" from the XML.
        assertEquals("", ((TextView) info.findViewById(R.id.dialog_prev_travel_duedate)).getText().toString());
    }
}
