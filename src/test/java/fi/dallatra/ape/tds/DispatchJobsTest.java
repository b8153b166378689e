/*
 * Drives each dispatch job from the main screen against the test dispatch server, using the app,
 * the logged-in main activity and the wait, dialog and activity helpers inherited from
 * DispatchTestBase. Area and station queueing are checked through the SETLOCATION messages the
 * server logs. Offers are accepted, stored and printed on a paired printer, and open orders,
 * pre-orders and station queues are listed. Reservations are driven through their order states,
 * navigation, name board and release, and route lists through maps, line sign and pupil pick-up
 * and drop-off. Background sync is checked for updating and deleting a route list. Results are
 * confirmed three ways: the server's recorded traffic, the app's local database, and the stored
 * order files.
 */
package fi.dallatra.ape.tds;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.MapsActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.SignActivity;
import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.io.LinjakilpiActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each dispatch job from the main screen, against the dispatch stand-in (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobsTest extends DispatchTestBase {

    /** Where the car last told the server it queues: "poi area", "0 0" when not accepting. */
    private String lastSetLocation() {
        // Each logged SETLOCATION entry is an array whose first element is the message kind.
        // Elements 1 and 2 hold the station (poi) and the area, so "0 10" means area 10 with no
        // station and "1 0" station 1 with no area. The result is "" before any SETLOCATION has
        // been sent.
        List<String[]> l = app.dispatch.received("SETLOCATION");
        return l.isEmpty() ? "" : l.get(l.size() - 1)[1] + " " + l.get(l.size() - 1)[2];
    }

    @Test
    public void availabilityFollowsAreaStationAndToggle() throws Exception {
        // Locations must be loaded first so the GPS position set next can be matched to an area.
        until("locations loaded", () -> AppGlobals.TDS.isLocationsReady());
        app.gpsAt(60.1650, 24.9380); // Keskusta (area 10)
        until("area reported", () -> lastSetLocation().equals("0 10"));

        Thread.sleep(3000); // acceptance changes closer than 3 s apart are dropped
        // The toggle makes the car report "0 0"; a second toggle, again at least 3 s later,
        // restores the area report "0 10".
        main.findViewById(R.id.main_accepttds).performClick();
        until("not accepting reported", () -> lastSetLocation().equals("0 0"));
        Thread.sleep(3000);
        main.findViewById(R.id.main_accepttds).performClick();
        until("accepting again", () -> lastSetLocation().equals("0 10"));

        app.gpsAt(60.1712, 24.9414); // 20 m from Rautatieasema (station 1)
        until("station offered", () -> dialog("Kirjaudutaanko asemalle Rautatieasema?") != null);
        // The dialog is found by a fragment of its question. Accepting it reports station 1 and
        // puts the car in the in-station state.
        dialog("asemalle").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("station reported", () -> lastSetLocation().equals("1 0"));
        assertEquals(TDS.CAR_IN_STATION, AppGlobals.TDS.getCarState());
        TextView where = main.findViewById(R.id.main_tdslocation);
        // The location text must give the station name, a whole-metre distance in parentheses and
        // queue position 1.
        until("queue slot shown", () -> where.getText().toString().matches("Rautatieasema \\(\\d+ m\\), 1\\."));
    }

    @Test
    public void pushedOfferIsAcceptedStoredAndPrinted() throws Exception {
        // the receipt printer (paired with the device) chosen in the main screen's menu
        Application ctx = ApplicationProvider.getApplicationContext();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(ctx.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(main).clickMenuItem(R.id.action_bluetooth);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        BluetoothActivity chooser = open(BluetoothActivity.class, pick);
        ((ListView) chooser.findViewById(R.id.bluetooth_devlist)).performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // The server answers its own command with a confirmation, checked first so that a failed
        // offer stops the test here.
        assertEquals("offered 5001 to ABC-123", app.dispatch.command("offer 5001 ABC-123"));
        OrderAcceptActivity offer = started(main, OrderAcceptActivity.class);
        assertEquals("Mannerheimintie 10, Helsinki", ((TextView) offer.findViewById(R.id.orderaccept_address)).getText().toString());
        assertEquals("SUORATILAUS", ((TextView) offer.findViewById(R.id.orderaccept_title_id)).getText().toString());
        until("countdown", () -> ((TextView) offer.findViewById(R.id.orderaccept_timer)).getText().toString().endsWith(" sek"));

        ((RadioButton) offer.findViewById(R.id.orderaccept_eta10)).setChecked(true);
        offer.findViewById(R.id.activity_orderaccept_acceptbtn).performClick();
        // Waits up to 10,000 ms for the first ORDER_ACCEPT message. Its fields are the kind, the
        // order id and the car plus the pick-up estimate taken from the checked radio button.
        String[] accept = app.dispatch.awaitReceived("ORDER_ACCEPT", 1, 10000);
        assertEquals(Arrays.asList("ORDER_ACCEPT", "5001", "ABC-123 Arvioitu noutoaika: 10 minuuttia"), Arrays.asList(accept));
        assertTrue(offer.isFinishing());
        until("accepted on the server", () -> "accepted".equals(app.dispatch.order("5001").get("status")));
        // Accepting also stores the order as a local file under the "order_" prefix for connection
        // apecomm0; the release test later checks that the file is removed.
        assertTrue(AppGlobals.AFS.storageFileExists("order_", "5001", "apecomm0"));

        // The printer socket's output is drained byte by byte into a growing buffer on each poll.
        // The slip arrives in parts, so the wait passes only once the billing-permit line, the
        // last one checked, has been written.
        InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream slip = new ByteArrayOutputStream();
        until("slip printed", () -> {
            try {
                while (paper.available() > 0) slip.write(paper.read());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return slip.toString(StandardCharsets.ISO_8859_1).contains("Laskutuslupa");
        });
        String text = slip.toString(StandardCharsets.ISO_8859_1);
        // Each expected line only has to appear somewhere in the slip, so the line order and the
        // spacing between them are not checked.
        for (String line : new String[]{"Tilausnumero 5001", "Nouto-osoite", "Mannerheimintie 10, Helsinki", "Anna Asiakas", "Suoratilaus"})
            assertTrue(line + " in " + text, text.contains(line));
    }

    @Test
    public void openOrdersListedAndOneTaken() throws Exception {
        until("open orders offered", () -> main.findViewById(R.id.main_openordersbtn).isShown());
        main.findViewById(R.id.main_openordersbtn).performClick();
        // The open orders screen is started for a result. Its request intent is kept so the result
        // can be handed back to main below.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        OpenOrdersActivity list = open(OpenOrdersActivity.class, request);
        ListView rows = list.findViewById(R.id.open_orders_listview);
        // 5003 is a pre-order not yet in circulation, 5004 already given to this car
        until("listed", () -> rows.getAdapter().getCount() == 4 && rows.getChildCount() > 1);
        assertEquals("Lentoasema", ((TextView) rows.getChildAt(0).findViewById(R.id.oolg_desc)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals("5002", shadowOf(list).getResultIntent().getStringExtra(OpenOrdersActivity.RESULT_ORDERID));
        // Handing the list's result back to main starts the acceptance screen for order 5002, and
        // the server marks that order as offered to this car.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        OrderAcceptActivity offer = started(main, OrderAcceptActivity.class);
        assertEquals("Pyörätuoli mukana", ((TextView) offer.findViewById(R.id.orderaccept_driver_info)).getText().toString());
        assertEquals("offered", app.dispatch.order("5002").get("status"));
        assertEquals("ABC-123", app.dispatch.order("5002").get("car"));
    }

    @Test
    public void preOrdersShown() throws Exception {
        until("pre-orders offered", () -> main.findViewById(R.id.main_preorders_button).isShown());
        main.findViewById(R.id.main_preorders_button).performClick();
        PreOrdersActivity pre = started(main, PreOrdersActivity.class);
        ExpandableListView rows = pre.findViewById(R.id.preorders_listview);
        until("listed", () -> rows.getChildCount() == 1);
        assertEquals("Tikkurila", ((TextView) rows.getChildAt(0).findViewById(R.id.lblListHeaderExtra)).getText().toString());
        assertEquals("3 hlö", ((TextView) rows.getChildAt(0).findViewById(R.id.preorder_pax)).getText().toString());
        // Expanding the single group adds its detail row as the second child, which begins with
        // the order's text id followed by a line break.
        rows.expandGroup(0);
        until("details", () -> rows.getChildCount() == 2);
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.preorderListItemValue)).getText().toString().startsWith("T5003\n"));
    }

    @Test
    public void stationInfoShowsQueues() throws Exception {
        app.gpsAt(60.1650, 24.9380); // Keskusta
        // The server must list the car as queued in the area before the station info screen is
        // opened, so its count includes this car.
        until("in the area's queue", () -> app.dispatch.command("status").contains("at Keskusta"));
        main.findViewById(R.id.main_stationinfo_button).performClick();
        StationInfoActivity info = started(main, StationInfoActivity.class);
        ListView rows = info.findViewById(R.id.stationinfo_listview);
        until("listed", () -> rows.getAdapter().getCount() == 7);
        String[] names = new String[7];
        // Each adapter item is a JSONObject whose "desc" is shown. The two section headings sit at
        // positions 0 and 4, with stations and areas after them, which puts the area entry at
        // position 5.
        for (int i = 0; i < 7; i++) names[i] = ((JSONObject) rows.getAdapter().getItem(i)).getString("desc");
        assertEquals(Arrays.asList("ASEMAT", "Rautatieasema", "Kamppi", "Pasilan asema", "ALUEET", "Keskusta", "Pasila"), Arrays.asList(names));
        View keskusta = rows.getAdapter().getView(5, null, rows);
        assertEquals("Autoja: 1", ((TextView) keskusta.findViewById(R.id.sil_count)).getText().toString());
        // The first car in the queue is this one, so the text ends with its car number.
        assertTrue(((TextView) keskusta.findViewById(R.id.sil_firstcar)).getText().toString().endsWith(" auto 12"));
    }

    @Test
    public void drivingListOrderGoingAtCustomerNameBoardAndRelease() throws Exception {
        main.findViewById(R.id.main_reservations_button).performClick();
        ReservationListActivity list = started(main, ReservationListActivity.class);
        ExpandableListView rows = list.findViewById(R.id.reservation_listview);
        // route list R7001 (in 30 min) before order 5004 (from the digest, in an hour)
        until("listed", () -> rows.getChildCount() == 2);
        assertEquals("Koululinja 7", ((TextView) rows.getChildAt(0).findViewById(R.id.reservationlist_header)).getText().toString());
        assertEquals("Keskusta", ((TextView) rows.getChildAt(1).findViewById(R.id.reservationlist_header)).getText().toString());
        // Group 1 is the order, below the route list; its action buttons are found among the shown
        // child views once the expanded child is laid out.
        rows.expandGroup(1);
        until("order details", () -> shown(rows, R.id.reservationlist_child_goingTOCustomer) != null);

        shown(rows, R.id.reservationlist_child_goingTOCustomer).performClick();
        // The car state changes on the click itself, while the order state messages reach the
        // server asynchronously and are waited for.
        assertEquals(TDS.CAR_ON_WAY_TO_CUSTOMER, AppGlobals.TDS.getCarState());
        shown(rows, R.id.reservationlist_child_atCustomer).performClick();
        // Both order state values 7 and 8 must have been sent for 5004; containsAll ignores their
        // order and any repeats.
        until("on the way, then at the customer, on the server", () -> sent("SEND_OrderStateInfo", "order_id", "5004", "status").containsAll(Arrays.asList("7", "8")));

        // navigation to the pick-up in Google Maps, when it is installed
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        shown(rows, R.id.reservation_list_navibutton).performClick();
        // The navigation URI carries the pick-up's latitude and longitude, separated by a comma.
        assertEquals("google.navigation:q=60.1686,24.9466", shadowOf(list).getNextStartedActivity().getDataString());

        // the name board: the customer's name, in black on white
        shown(rows, R.id.reservationlist_signtablebutton).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertEquals("Oy Yritys Ab", ((EditText) board.findViewById(R.id.nameboard_text)).getText().toString());
        board.findViewById(R.id.nameboard_ok).performClick();
        // Confirming the name board starts the sign screen from the reservation list, not from
        // main, with the edited text shown in black.
        SignActivity sign = started(list, SignActivity.class);
        TextView signText = sign.findViewById(R.id.sign_text);
        assertEquals("Oy Yritys Ab", signText.getText().toString());
        assertEquals(Color.BLACK, signText.getCurrentTextColor());

        // released back to circulation: the server takes it back and the list drops it
        shown(rows, R.id.reservationListReleaseButton).performClick();
        // The release asks for confirmation first. Once confirmed, the local order file is
        // removed, the list drops to the single route list, and the server returns the order to
        // "open".
        dialog("vapauttaa tilauksen").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("released", () -> !AppGlobals.AFS.storageFileExists("order_", "5004", "apecomm0"));
        until("list refreshed", () -> rows.getChildCount() == 1);
        assertEquals("open", app.dispatch.order("5004").get("status"));
    }

    @Test
    public void routeListMapAndLineSign() throws Exception {
        main.findViewById(R.id.main_reservations_button).performClick();
        ReservationListActivity list = started(main, ReservationListActivity.class);
        ExpandableListView rows = list.findViewById(R.id.reservation_listview);
        until("listed", () -> rows.getChildCount() == 2);
        // Group 0 is the route list; its map button starts MapsActivity with the whole reservation
        // as a serializable extra holding its four route points.
        rows.expandGroup(0);
        until("route details", () -> shown(rows, R.id.reservationlist_mapbutton) != null);
        shown(rows, R.id.reservationlist_mapbutton).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        Reservation route = (Reservation) map.getSerializableExtra("reservation");
        assertEquals(4, route.routePoints.size());
        // The map activity is then actually started with that intent, so its start-up with the
        // route is covered too.
        open(MapsActivity.class, map);

        // The signboard is launched directly on main with no view; its first text line must be
        // shown.
        main.launchSignboardActivity(null);
        LinjakilpiActivity sign = started(main, LinjakilpiActivity.class);
        assertTrue(sign.findViewById(R.id.linjakilpi_text1).isShown());
    }

    @Test
    public void routePointPickedUpAndDroppedOff() throws Exception {
        main.findViewById(R.id.main_reservations_button).performClick();
        ReservationListActivity list = started(main, ReservationListActivity.class);
        ExpandableListView rows = list.findViewById(R.id.reservation_listview);
        until("listed", () -> rows.getChildCount() == 2);
        rows.expandGroup(0);
        until("route details", () -> shown(rows, R.id.reservationlist_child_goingTOCustomer) != null);
        shown(rows, R.id.reservationlist_child_goingTOCustomer).performClick();
        shown(rows, R.id.reservationlist_child_atCustomer).performClick();
        // Beginning the route starts the meter from the list. The customer list opened from the
        // meter shows the route points as groups, each with a table of pupils.
        shown(rows, R.id.reservationlist_child_beginbutton).performClick();
        if (dialog("aikataulutettu") != null) dialog("aikataulutettu").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // near midnight
        MeterActivity meter = started(list, MeterActivity.class);
        meter.findViewById(R.id.meter_customerlist_button).performClick();
        CustomerListActivity points = started(meter, CustomerListActivity.class);
        ExpandableListView stops = points.findViewById(R.id.customer_listview);

        // at the shared stop of Oona and Olli: Oona gets in, Olli does not come
        app.gpsAt(60.1650, 24.9350);
        until("pupils of the stop listed", () -> row(stops, "Oona Oppilas") != null && row(stops, "Olli Oppilas") != null);
        // In each pupil's row the name is child 0 and its buttons follow. The first pupil gets
        // button 2, which the server records as state "3", and the second gets button 1, recorded
        // as "2".
        row(stops, "Oona Oppilas").getChildAt(2).performClick();
        row(stops, "Olli Oppilas").getChildAt(1).performClick();
        until("picked up on the server", () -> "3".equals(point("9101")) && "2".equals(point("9104")));
        // The local database holds the same states that were sent, so the server and the device
        // agree.
        assertEquals("3", localState("9101"));
        assertEquals("2", localState("9104"));

        // at the school Oona gets off
        stops.expandGroup(3);
        app.gpsAt(60.1750, 24.9300);
        until("pupils of the school listed", () -> row(stops, "Oona Oppilas") != null && row(stops, "Oona Oppilas").getChildCount() == 2);
        row(stops, "Oona Oppilas").getChildAt(1).performClick();
        until("dropped off on the server", () -> "1".equals(point("9101")));
        assertEquals("1", localState("9101"));
    }

    @Test
    public void backgroundSyncUpdatesAndDeletesRouteLists() throws Exception {
        // the full update asked at login
        until("route list imported", () -> "4".equals(count("vehicle_reservations_routepoints WHERE reservations_export_system_id='R7001'")));

        app.dispatch.command("resupdate R7001");
        until("route list updated", () -> lastNote().equals("Ajolista 'Koululinja 7' päivittynyt"));
        // Still four after the update, so the route points were replaced rather than added again.
        assertEquals("4", count("vehicle_reservations_routepoints WHERE reservations_export_system_id='R7001'"));

        app.dispatch.command("resdelete R7001");
        // The delete is acknowledged with "succeed" in field 1. After the acknowledgement both the
        // reservation and its route points are gone from the local tables.
        String[] ack = app.dispatch.awaitReceived("SQLiteChangeUpdateRequestAck", 1, 10000);
        assertEquals("succeed", ack[1]);
        assertEquals("0", count("vehicle_reservations WHERE reservations_export_system_id='R7001'"));
        assertEquals("0", count("vehicle_reservations_routepoints WHERE reservations_export_system_id='R7001'"));
    }

    /** The newest message of the mailbox as its list shows it. */
    static String lastNote() {
        // An empty mailbox gives "". Otherwise group 0 is built straight from the shared adapter,
        // with no view to reuse and no parent.
        if (AppGlobals.Mailbox.getGroupCount() == 0) return "";
        View row = AppGlobals.Mailbox.getGroupView(0, false, null, null);
        return ((TextView) row.findViewById(R.id.lblListHeaderExtra)).getText().toString();
    }

    private static String count(String from) {
        // The argument is appended after FROM, so it may carry a WHERE clause. COUNT(*) always
        // yields one row, read as text to compare with strings such as "4" or "0".
        try (Cursor c = AppGlobals.Database.getDatabase().rawQuery("SELECT COUNT(*) FROM " + from, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The values of a field in the events of a kind the app sent about one order or route point, as the server got them. */
    private List<String> sent(String kind, String idField, String id, String field) {
        // Every QSEND the server holds is scanned in arrival order. Only those whose payload
        // starts with the kind and whose id field equals the id count; a missing field adds null.
        List<String> values = new ArrayList<>();
        for (DispatchServer.Qsend q : app.dispatch.qsends())
            if (q.payload.startsWith(kind) && id.equals(q.fields.get(idField))) values.add(q.fields.get(field));
        return values;
    }

    /** The state of a route point the app last sent to the server. */
    private String point(String id) {
        // The last value sent is the current one; null means no state was ever sent for that route
        // point.
        List<String> states = sent("RoutePointStateInfo2", "routepoints_id", id, "routepoints_point_state");
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    private static String localState(String id) {
        try (Cursor c = AppGlobals.Database.getDatabase().rawQuery("SELECT routepoints_point_state FROM vehicle_reservations_routepoints WHERE routepoints_id=?", new String[]{id})) {
            // null when the route point has no local row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The shown table row of a route point's pupil (name, then its buttons), or null. */
    private static TableRow row(ExpandableListView stops, String name) {
        // Only laid-out groups whose pupil table is shown are searched; a group without the table,
        // or a collapsed one, is skipped.
        for (int i = 0; i < stops.getChildCount(); i++) {
            TableLayout t = stops.getChildAt(i).findViewById(R.id.customerlist_customers);
            if (t == null || !t.isShown()) continue;
            for (int r = 0; r < t.getChildCount(); r++) {
                TableRow row = (TableRow) t.getChildAt(r);
                // The first cell must match the name exactly, and the first matching row wins.
                // null means the pupil is not shown in any visible group.
                if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) return row;
            }
        }
        return null;
    }
}
