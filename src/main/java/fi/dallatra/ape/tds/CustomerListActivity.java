/*
 * Shows one reservation's route points as an expandable list, with one group per point and one
 * detail child, and lets the driver record pickups, refusals and drop-offs. Each action changes
 * the shared reservation.routePoints entries, sends the new state through the reservation's comm
 * object, writes the row to local SQLite with updateLocalDB and refreshes the on-board count in
 * the title. checkSchoolState then recomputes the state of the affected destination, and
 * openNextRoutepoint expands the next open point. A comm callback reloads the points under
 * syncObject and flags changed ones. updateBGStuff tracks distance and in-area state for the
 * expanded point.
 */
package fi.dallatra.ape.tds;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.MapsActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class CustomerListActivity extends BaseActivity {

    /**
     * Milliseconds passed to openNextRoutepoint after an action. It serves as the smooth-scroll
     * duration and as the postDelayed wait before the next group expands, so the expand lands as
     * the scroll finishes.
     */
    private static final int NEXT_ITEM_DELAY = 2000;
    /**
     * Radius in meters compared with Location.distanceTo in updateBGStuff. The test is <=, so a
     * point exactly 100 m away counts as inside the area.
     */
    private static final int IN_POI_METERS = 100;

    /**
     * -1 until the first group expands. After that it is the last expanded group, set by the
     * expand listener. Nothing resets it on collapse, so updateBGStuff keeps tracking that point
     * after its group closes.
     */
    private int lastExpandedPosition = -1;
    private ExpandableListView listView;
    /**
     * Read from the launch intent. All list state lives in its routePoints, and while driving it
     * is returned in the result intent when the activity closes.
     */
    private Reservation reservation;
    private SQLiteDatabase db;
    private Logger log;
    private MenuItem clock = null;

    // For clock popup
    private PopupWindow clockPopup = null;
    private View clockView = null;
    private TextView clockText = null;

    /**
     * Pattern of the timestamps stored on route points and sent through comm. getGroupView also
     * uses it to parse point times before sdf reformats them; for example, a time part of 07:45:00
     * shows as 07:45.
     */
    private SimpleDateFormat origFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Lock shared by the comm callback and listReady, so a reload of routePoints does not
     * interleave with the readiness check. onCreate creates it before the callback is registered.
     */
    private Object syncObject = null;
    /**
     * Distance label of the child view bound most recently. getChildView repoints it on every bind
     * and updateBGStuff writes into it, so it stays null until a detail view has been drawn.
     */
    private TextView distanceItem;
    /**
     * Checkable menu item that is hidden when the menu is built. onOptionsItemSelected flips its
     * checked state.
     */
    private MenuItem autoExpand;
    /**
     * Single adapter instance. Both the comm callback and updateBGStuff call notifyDataSetChanged
     * on it from the UI thread.
     */
    private CustomerListAdapter cListAdapter;

    // Is user driving this route.
    private boolean driving = false;

    // The closing dialog while it is shown.
    private AlertDialog closingDialog;


    /**
     * Setup order matters. The adapter constructor sets the title from reservation, so the
     * reservation must be read first. The comm handler needs syncObject, and the first
     * checkListChanges and checkAllSchoolsStates run before the initial redraw so group views show
     * flagged changes and derived destination states.
     */
    @Override @SuppressLint ("LongLogTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_list);

        // Created before the comm handler and listReady can lock on it.
        syncObject = new Object();
        db = AppGlobals.Database.getDatabase();
        log = Logger.getLogger(getLocalClassName());

        // Reservation is passed in the launching intent.
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");

        // The expandable list that holds one group per route point.
        listView = findViewById(R.id.customer_listview);

        // The constructor already writes the title with the current count of points in state 3.
        cListAdapter = new CustomerListAdapter(this);
        listView.setAdapter(cListAdapter);

        // Builds the popup once. showClockPopup later only shows or dismisses it.
        setupClock();

        driving = getIntent().getBooleanExtra("driving", false);

        // This listener is used to close other expanded items, to have only
        // one opened at a time.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Collapsing the previous group keeps at most one group open. Because of that, no
            // expanded group sits above this one, and groupPosition can be used as a flat list
            // position in setSelectionFromTop.
            @Override
            public void onGroupExpand (final int groupPosition) {
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    listView.collapseGroup(lastExpandedPosition);
                }

                // Posted so the scroll runs after the expand has updated the list layout.
                // Scrolling synchronously would use the old item positions.
                listView.post(new Runnable() {
                    @Override public void run() {
                        listView.setSelectionFromTop(groupPosition, 0);
                    }
                });

                // Recorded after the collapse, so the check above compares against the previous
                // group.
                lastExpandedPosition = groupPosition;
            }
        });

        // Register as a reservation observer.
        AppGlobals.Comm.get(reservation.apecomm).setChangeUpdateSqliteHandler(new IApeCommHandler() {
            // The handler receives change notices for every reservation on this comm object. The
            // export id check limits the work to this list. Reloading and the state checks run on
            // the calling thread while holding syncObject; only the title and the adapter refresh
            // move to the UI thread.
            @Override public void handleChangeUpdateSqlite (String exportSystemId) {

                // Used to avoid async Update.
                synchronized (syncObject) {
                    // equals on this reservation's id, so a null exportSystemId from the caller
                    // just does not match.
                    if (reservation.exportSystemId.equals(exportSystemId)) {
                        // Reload and change flagging must finish before checkAllSchoolsStates
                        // reads the new point states.
                        checkListChanges();
                        // Recomputes every destination from its students. A changed destination is
                        // also sent and stored through setSchoolStatus.
                        checkAllSchoolsStates();
                        // View updates must run on the UI thread, and this callback may arrive on
                        // another one.
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                setTitle(reservation.area + " (" +
                                    countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                cListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });

        // First pass at startup: loads the points through reservation.loadCursor inside
        // checkListChanges, then derives destination states before the list is drawn.
        checkListChanges();
        checkAllSchoolsStates();

        // Called from onCreate, which runs on the UI thread, so runOnUiThread executes the refresh
        // immediately.
        runOnUiThread(new Runnable() {
            @Override public void run() {

                cListAdapter.notifyDataSetChanged();
            }
        });

        // Check if first list item needs to be opened, and if it needs, do it.
        if (driving) {
            // Starts the search at position 0 with no delay. If every point is already handled,
            // listReady shows the closing dialog and nothing expands.
            openNextRoutepoint(0, 0);
        }

    }

    /**
     * Menu setup: the auto-expand item is always hidden, the line-drive item is shown only when
     * the config flag is set, and the clock item is shown only while driving.
     */
    @Override public boolean onCreateOptionsMenu (Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflated before the findItem calls, which return items from this menu resource.
        getMenuInflater().inflate(R.menu.menu_customer_list, menu);

        autoExpand = menu.findItem(R.id.customerlist_menu_autoexpand);
        autoExpand.setVisible(false);

        // optBoolean, so a missing config key leaves the item at its default visibility.
        if (AppGlobals.Conf.optBoolean("showLineDriveOnCustomerList")) {
            MenuItem lineDriveOpen = menu.findItem(R.id.action_lineDriveOpen);
            lineDriveOpen.setVisible(true);
        }

        // Kept as a field, but it is only shown or hidden here.
        clock = menu.findItem(R.id.action_clock);

        // The clock popup is only meant for the driving list, so the item is hidden otherwise.
        if (!driving){
            clock.setVisible(false);
        }

        return true;
    }

    /**
     * Every handled item returns true to consume the selection. Any other item falls through to
     * BaseActivity.
     */
    @Override public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        // Consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            if (driving) {
                Intent intent = new Intent();
                intent.putExtra("reservation", reservation);
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        } else if (id == R.id.customerlist_menu_autoexpand) {

            // Flips the checked state by hand, because checkable menu items do not toggle
            // themselves when selected.
            if (autoExpand.isChecked()) {
                autoExpand.setChecked(false);
            } else {
                autoExpand.setChecked(true);
            }

            return true;
        } else if (id == R.id.action_clock) {
            showClockPopup();
            return true;
        } else if (id == R.id.customerlist_map){
            Intent mapIntent = new Intent(getApplicationContext(), MapsActivity.class);
            mapIntent.putExtra("reservation", reservation);
            startActivity(mapIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so the result is set before finish here instead of through the default
     * back handling.
     */
    @Override public void onBackPressed () {
        if (driving) {
            Intent intent = new Intent();
            intent.putExtra("reservation", reservation);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Dismisses the clock popup so the window does not outlive the activity it was shown over.
     */
    @Override public void onDestroy () {
        super.onDestroy();

        // If popup is showing at the end, dismiss it.
        if (clockPopup != null && clockPopup.isShowing()) {
            clockPopup.dismiss();
        }
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and then
     * emptying each container. AdapterView subclasses are skipped for removeAllViews because they
     * throw UnsupportedOperationException on that call.
     */
    private void unbindDrawables (View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    // Updates reservation data on local database.
    @SuppressLint ("LongLogTag") private void updateLocalDB (Reservation reservation, int i) {

        // Writes the actual fields of point i into its local row, matched by point id and
        // reservation export id. A null actualTime is stored as the fixed epoch string instead of
        // NULL. Other null strings bind as SQL NULL. Start and stop times are parsed and
        // reformatted so they are normalized to the pattern.
        SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The placeholders are bound by position in this order: eight SET values, then id and
        // export system id for the WHERE clause.
        SQLiteStatement statement = db.compileStatement("UPDATE vehicle_reservations_routepoints " +
                "SET routepoints_actual_time = ?," +
                "routepoints_point_state = ?," +
                "routepoints_actual_lat = ?," +
                "routepoints_actual_lon = ?," +
                "routepoints_actual_brief = ?," +
                "routepoints_error_message = ?," +
                "routepoints_actual_starttime = ?," +
                "routepoints_actual_stoptime = ? " +
                "WHERE routepoints_id = ? AND reservations_export_system_id = ?");

        // If a time fails to parse, the ParseException skips execute, so the row is left unchanged
        // and only a stack trace is printed.
        try {

            // Parsing and then reformatting the constant gives back the same string, so unvisited
            // points carry the epoch value rather than NULL.
            if (reservation.routePoints.get(i).actualTime == null) {
                statement.bindString(1, sqlFormat.format(sqlFormat.parse("1970-01-01 00:00:00")));
            } else {
                statement.bindString(1, reservation.routePoints.get(i).actualTime);
            }

            // pointState must not be null, because bindString rejects null with an
            // IllegalArgumentException that this method does not catch.
            statement.bindString(2, reservation.routePoints.get(i).pointState);

            if (reservation.routePoints.get(i).actualLat == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, reservation.routePoints.get(i).actualLat);
            }

            if (reservation.routePoints.get(i).actualLon == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, reservation.routePoints.get(i).actualLon);
            }

            if (reservation.routePoints.get(i).actualBrief == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, reservation.routePoints.get(i).actualBrief);
            }

            if (reservation.routePoints.get(i).errorMessage == null) {
                statement.bindNull(6);
            } else {
                statement.bindString(6, reservation.routePoints.get(i).errorMessage);
            }

            // The round trip fails with ParseException on a value that does not match the pattern,
            // and then the update is skipped.
            if (reservation.routePoints.get(i).actualStartTime == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, sqlFormat.format(sqlFormat.parse(reservation.routePoints.get(i).actualStartTime)));
            }

            if (reservation.routePoints.get(i).actualStopTime == null) {
                statement.bindNull(8);
            } else {
                statement.bindString(8, sqlFormat.format(sqlFormat.parse(reservation.routePoints.get(i).actualStopTime)));
            }

            // Both keys are required: the same point id could exist under another reservation's
            // export id.
            statement.bindString(9, reservation.routePoints.get(i).id);
            statement.bindString(10, reservation.exportSystemId);

            statement.execute();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Runs whether the update succeeded or threw, so the compiled statement is always
            // released.
            statement.close();
        }
    }

    /**
     * True when at least one point whose destinationExportId equals this point's exportId is still
     * in state 3, the state countCustomersInCar counts as on board. That means someone is still
     * left to drop off here. Scans the whole list and stops at the first match. Each point's
     * destinationExportId must be non-null.
     */
    private boolean exportAllEnabled (RoutePoint routePoint) {
        for (int i = 0; i < reservation.routePoints.size(); i++) {

            if (reservation.routePoints.get(i).destinationExportId.equals(routePoint.exportId) &&
                    reservation.routePoints.get(i).pointState.equals("3")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ready means no point is "0" or "3", and an empty list is ready. While driving, a call that
     * finds the list ready, with no closing dialog shown, shows one whose OK returns the
     * reservation and finishes. It holds syncObject so the check does not interleave with a reload
     * from the comm callback.
     */
    private boolean listReady () {

        synchronized (syncObject) {
            // Example: states [1, 2, -1] pass this loop and the list is ready. States [1, 3]
            // return false at the second point, and no dialog is shown.
            for (int i = 0; i < reservation.routePoints.size(); i++) {
                if (reservation.routePoints.get(i).pointState.equals("3") ||
                        reservation.routePoints.get(i).pointState.equals("0")) {
                    return false;
                }
            }

            // Every point is handled: close the list when driving. The dialog is not stacked on one
            // that is still shown.
            if (driving && (closingDialog == null || !closingDialog.isShowing())) {
                // The returned dialog is kept so later calls can see that it is still showing and
                // do not open a second one.
                closingDialog = ApeAndroid.showDialogOk("Lista valmis", "Ajolista valmis, suljetaan listanäkymä.", this, new DialogInterface.OnClickListener() {
                    @Override public void onClick (DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("reservation", reservation);
                        setResult(RESULT_OK, intent);
                        dialog.dismiss();
                        CustomerListActivity.this.finish();
                    }
                });
            }
        }

        // True even when not driving. In that case the list is ready but no dialog is shown.
        return true;
    }

    /**
     * Reloads the points, then flags every current point that differs from its original. A point
     * is flagged when it is new, when it became -1 while having a destination, when it went from
     * -1 back to 0, or when its scheduled time changed. changeInfo is rebuilt on every pass, but
     * this method only ever sets changed to true. Any exception, such as a null field, stops the
     * rest of the pass and is only printed.
     */
    private void checkListChanges () {

        try {
            // Runs before the comparison, so the comparison sees whatever loadCursor has just put
            // into routePoints and originalRoutePoints.
            reservation.loadCursor(null);

            // Ids of the original points in the same order as originalRoutePoints, so indexOf on
            // an id gives the matching original index. With duplicate ids the first one wins.
            ArrayList<String> impliedIds = new ArrayList<>();
            for (int j = 0; j < reservation.originalRoutePoints.size(); j++) {
                impliedIds.add(reservation.originalRoutePoints.get(j).id);
            }

            // Go through the current list and compare each point with the original one.
            for (int i = 0; i < reservation.routePoints.size(); i++) {
                final RoutePoint rp = reservation.routePoints.get(i);
                // Cleared first so messages do not pile up across repeated reloads.
                reservation.routePoints.get(i).changeInfo = "";

                // Get same id from original routepoints and compare its element to the other.
                if (!impliedIds.contains(reservation.routePoints.get(i).id)) {
                    reservation.routePoints.get(i).changed = true;
                    reservation.routePoints.get(i).changeInfo += "Uusi oppilaan nouto";
                    log.debug("{ " + rp.id + " " + rp.pointState + " } Uusi nouto");
                } else {
                    int index = impliedIds.indexOf(reservation.routePoints.get(i).id);
                    // Only state changes with a non-empty destinationExportId are reported.
                    // Destination points, whose destinationExportId is empty, are skipped here.
                    if (!reservation.originalRoutePoints.get(index).pointState.equals(
                            reservation.routePoints.get(i).pointState)) {

                        // If there's new pointState -1 on a pickup.
                        if (reservation.routePoints.get(i).pointState.equals("-1") &&
                                !reservation.routePoints.get(i).destinationExportId.isEmpty()) {
                            reservation.routePoints.get(i).changed = true;
                            reservation.routePoints.get(i).changeInfo += "Oppilaan nouto peruttu";
                            log.debug("{ " + rp.id + " " + rp.pointState + " } Nouto peruttu");
                        } else if (reservation.routePoints.get(i).pointState.equals("0") &&
                                reservation.originalRoutePoints.get(index).pointState.equals("-1") &&
                                !reservation.routePoints.get(i).destinationExportId.isEmpty()) {
                            // If there's new pointState 0 and old pointstate was -1.
                            reservation.routePoints.get(i).changed = true;
                            reservation.routePoints.get(i).changeInfo += "Oppilaan tila muuttunut noudettavaksi";
                            log.debug("{ " + rp.id + " " + rp.pointState + " } Tila muuttunut noudettavaksi");
                        }
                    }

                    // Compared as raw strings, so two equal instants written differently would
                    // also count as a change.
                    if (!reservation.originalRoutePoints.get(index).time.equals(
                                    reservation.routePoints.get(i).time)) {
                        reservation.routePoints.get(i).changed = true;
                        try {
                            // A newline separates the time message from a state message added
                            // above for the same point.
                            if (!reservation.routePoints.get(i).changeInfo.isEmpty()) {
                                reservation.routePoints.get(i).changeInfo += "\n";
                            }
                            // Both old and new times go through the SQL pattern and are printed
                            // with ApeFormat.clockFormat. If either fails to parse, only that
                            // message is dropped and the changed flag stays set.
                            reservation.routePoints.get(i).changeInfo += "Noutoaika muuttunut " + ApeFormat.clockFormat().format(ApeFormat.sqlDateTimeFormat().parse(reservation.originalRoutePoints.get(index).time)) +
                                    " -> " + ApeFormat.clockFormat().format(ApeFormat.sqlDateTimeFormat().parse(reservation.routePoints.get(i).time));
                            log.debug("{ " + rp.id + " " + rp.pointState + " } Noutoaika muuttunut");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the first open point at or after position, wrapping around to the start of the list.
     * A point is open when it is in state 0, or in state 3 as a type 1 drop-off. If listReady
     * reports the list done, nothing expands. Example: states [1, 3 on type 0, 0] with position 0
     * expand index 2; index 1 is skipped because state 3 only counts for type 1.
     */
    private void openNextRoutepoint (final int position, final int delay) {

        // Any failure while searching or posting is logged under the apeerror tag, and the list is
        // left as it is.
        try {
            // If list is going and not yet ready.
            if (!listReady()) {
                // Look for the next open point after the given position first,
                // then from the beginning of the list.

                for (int j = position; j < reservation.routePoints.size(); j++) {

                    // Skips points that are neither waiting (state 0) nor on board for a drop-off
                    // (state 3 with type 1).
                    if (!reservation.routePoints.get(j).pointState.equals("0") &&
                            (!reservation.routePoints.get(j).pointState.equals("3") || reservation.routePoints.get(j).routePointType != 1)) {
                        continue;

                    } else {
                        // Check if it's already expanded.
                        if (!listView.isGroupExpanded(j)) {

                            final int finalJ = j;
                            // Handler() binds to the looper of the calling thread, so this method
                            // must be called on the UI thread, as the click handlers do.
                            Handler handler = new Handler();
                            // Collapses the group the search started from. The expand listener
                            // also collapses lastExpandedPosition when the new group opens.
                            listView.collapseGroup(position);

                            listView.post(new Runnable() {
                                @Override public void run() {
                                    // Scrolls over the same duration as the expand delay below, so
                                    // the group opens once it is in place.
                                    listView.smoothScrollToPositionFromTop(finalJ, 0, delay);
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    listView.expandGroup(finalJ);
                                }
                            }, delay);
                        }
                        // Returns on the first candidate even if it is already expanded, so an
                        // open target is left alone.
                        return;
                    }
                }

                // The second pass from index 0 covers the points before position. It also rescans
                // points from position onward, which the first pass already found closed.
                for (int j = 0; j < reservation.routePoints.size(); j++) {

                    if (!reservation.routePoints.get(j).pointState.equals("0") &&
                            (!reservation.routePoints.get(j).pointState.equals("3") || reservation.routePoints.get(j).routePointType != 1)) {
                        continue;
                    } else {

                        // Check if it's already expanded.
                        if (!listView.isGroupExpanded(j)) {

                            final int finalJ = j;
                            Handler handler = new Handler();
                            listView.collapseGroup(position);

                            listView.post(new Runnable() {
                                @Override public void run() {
                                    listView.smoothScrollToPositionFromTop(finalJ, 0, delay);
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    listView.expandGroup(finalJ);
                                }
                            }, delay);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Log.e with the exception message only. The stack trace is not logged.
            Log.e("apeerror", e.getMessage());
        }
    }

    /**
     * Saves the current GPS fix as the coordinates of the point's street and city in addresscache,
     * then reloads the list and confirms with a toast. Without a usable fix, nothing is written
     * and a toast explains why.
     */
    private void updateAddressCoordinates (RoutePoint rp) {

        // A zero latitude or zero longitude is treated as no position, even when hasGPSFix is set.
        if (ApeLocationService.hasGPSFix &&
                ApeLocationService.latitude != 0 &&
                ApeLocationService.longitude != 0) {

            // Stored as strings, in the same way the route points hold their coordinates.
            String slat = String.valueOf(ApeLocationService.latitude);
            String slon = String.valueOf(ApeLocationService.longitude);

            // Update coordinates into sqlite.
            SQLiteDatabase db = AppGlobals.Database.getDatabase();

            // REPLACE INTO inserts a row, or replaces an existing row that clashes with it on a
            // unique or primary key.
            SQLiteStatement statement = db.compileStatement(
                    "REPLACE INTO addresscache" +
                            "(street, city, latitude, longitude, flag, sent, timestamp)" +
                            " VALUES (?,?,?,?,?,?,?);");

            statement.bindString(1, rp.street);
            statement.bindString(2, rp.city);
            statement.bindString(3, slat);
            statement.bindString(4, slon);
            statement.bindString(5, "1");
            statement.bindString(6, "0");
            // The write time in the same SQL pattern used for the other timestamps.
            statement.bindString(7, ApeFormat.sqlDateTimeFormat().format(new Date()));
            statement.execute();
            statement.close();

            log.info(rp.street + ", " + rp.city + " updated.");

            // Reruns the reload and the change flags after the cache write.
            checkListChanges();

            Toast.makeText(getApplicationContext(), "Koordinaatit päivitetty.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Koordinaattien päivitystä ei tapahtunut. GPS-yhteyskatko?", Toast.LENGTH_SHORT).show();
        }
    }

    // Shows exportable list students
    @SuppressLint ("LongLogTag") private void addTableRow (TableLayout table, final int id, final int type, final ArrayList<Integer> ids) {

        // Builds one table row for point id at a shared location: a name cell, an Ei OK cell and
        // an OK cell. All three get the point index as their view id, so the listeners find the
        // point through tvOK.getId(). Type 1 rows only offer OK, and only for points not in state
        // 2, -1 or 0. Type 0 rows get pickup and refusal handlers. After any change,
        // pointsReady(ids) decides whether the next point opens, with the search starting at
        // ids.get(0).
        TableRow newline = new TableRow(getApplicationContext());
        final TextView tv = new TextView(getApplicationContext());
        final TextView tvOK = new TextView(getApplicationContext());
        final TextView notOk = new TextView(getApplicationContext());

        // The view id carries the routePoints index. The listeners rely on it instead of capturing
        // id.
        tvOK.setId(id);
        tv.setId(id);
        notOk.setId(id);

        tv.setBackgroundResource(R.drawable.textarea);
        tv.setPadding(10, 10, 10, 10);
        tvOK.setPadding(40, 10, 40, 10);
        notOk.setPadding(30, 10, 30, 10);

        // Theme 1 uses the darker text color, and any other theme uses the day variant.
        if (ApeUtil.getTheme() == 1) {
            tv.setTextColor(getResources().getColor(R.color.apeTextDarker));
        } else {
            tv.setTextColor(getResources().getColor(R.color.apeTextDarker_Day));
        }

        // Tapping the name expands that point's own group.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
                listView.expandGroup(tv.getId());
            }
        });

        // Set colors depending on destination state.
        if (reservation.routePoints.get(id).pointState.equals("2") ||
                reservation.routePoints.get(id).pointState.equals("-1")) {

            // States 2 and -1 are red, 3 is blue and 1 is green. A point in state 0 keeps the
            // textarea background.
            tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListRed) :
                    getResources().getColor(R.color.apeCustomerListRed_Day));

        } else if (reservation.routePoints.get(id).pointState.equals("3")) {

            tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListBlue) :
                    getResources().getColor(R.color.apeCustomerListBlue_Day));

        } else if (reservation.routePoints.get(id).pointState.equals("1")) {
            tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListGreen) :
                    getResources().getColor(R.color.apeCustomerListGreen_Day));
            // Already done: OK becomes invisible but keeps its width so the name cells stay
            // aligned, while Ei OK is removed.
            tvOK.setVisibility(View.INVISIBLE);
            notOk.setVisibility(View.GONE);
        }

        tv.setText(reservation.routePoints.get(id).customerName);

        tv.setTextSize(20);
        tvOK.setTextSize(20);
        notOk.setTextSize(20);

        tvOK.setText("OK");
        notOk.setText("Ei OK");

        notOk.setTextColor(Color.RED);
        tvOK.setTextColor(Color.GREEN);

        tvOK.setBackgroundResource(R.drawable.textarea);
        notOk.setBackgroundResource(R.drawable.textarea);

        // Cell order is name, Ei OK, OK. For type 1 rows the Ei OK cell is added and then hidden.
        newline.addView(tv);
        newline.addView(notOk);
        newline.addView(tvOK);

        // Student list for school
        if (type == 1) {
            // Drop-off rows never offer a refusal.
            notOk.setVisibility(View.GONE);
            if (reservation.routePoints.get(id).pointState.equals("2") ||
                    reservation.routePoints.get(id).pointState.equals("-1") ||
                    reservation.routePoints.get(id).pointState.equals("0")) {

                // Points that were refused, cancelled or never picked up have nothing to drop, so
                // OK is hidden but keeps its space.
                tvOK.setVisibility(View.INVISIBLE);
            } else {

                //Click Action
                tvOK.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick (View v) {
                        // Drop-off: the point becomes state 1 with the stop time and the position
                        // at this moment.
                        reservation.routePoints.get(tvOK.getId()).actualBrief = "OK";
                        reservation.routePoints.get(tvOK.getId()).pointState = "1";
                        reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat.format(new Date());

                        reservation.routePoints.get(tvOK.getId()).actualLat = String.valueOf(ApeLocationService.latitude);
                        reservation.routePoints.get(tvOK.getId()).actualLon = String.valueOf(ApeLocationService.longitude);

                        // totalKms = totalDistance - startKms. startKms was recorded when purku was initiated.
                        reservation.routePoints.get(tvOK.getId()).totalKms = ApeLocationService.totalDistance - reservation.routePoints.get(tvOK.getId()).startKms;

                        // The stop report carries totalKms as a string, alongside the stop time
                        // and the brief.
                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStop(reservation.routePoints.get(tvOK.getId()).id,
                                reservation.routePoints.get(tvOK.getId()).pointState, reservation.routePoints.get(tvOK.getId()).actualLat, reservation.routePoints.get(tvOK.getId()).actualLon,
                                reservation.routePoints.get(tvOK.getId()).actualStopTime,
                                String.valueOf(reservation.routePoints.get(tvOK.getId()).totalKms),
                                reservation.routePoints.get(tvOK.getId()).actualBrief);

                        // Stored locally before the UI update. The posted runnable then recolors
                        // the name and hides OK.
                        updateLocalDB(reservation, tvOK.getId());
                        tv.post(new Runnable() {
                            public void run() {
                                tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListGreen) :
                                        getResources().getColor(R.color.apeCustomerListGreen_Day));
                                tvOK.setVisibility(View.GONE);
                                setTitle(reservation.area + " (" +
                                        countCustomersInCar(reservation.routePoints) + " kyydissä)");
                            }
                        });

                        // The next point opens only once every point sharing this location is
                        // handled.
                        if (pointsReady(ids)) {
                            openNextRoutepoint(ids.get(0), NEXT_ITEM_DELAY);
                        }
                    }
                });
            }
        } else {
            // Customer list
            if (type == 0) {
                // If not in car yet, allow customer to be picked up.
                tvOK.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick (View v) {

                        // The point is looked up by the id stored on the OK cell.
                        RoutePoint r = reservation.routePoints.get(tvOK.getId());

                        // A second tap on a point already in state 3 does nothing, so its start
                        // time and startKms are not overwritten.
                        if (!r.pointState.equals("3")) {
                            log.debug("{ " + r.id + " " + r.pointState + " } Nouto kodista");

                            reservation.routePoints.get(tvOK.getId()).actualBrief = "Noudettu";
                            reservation.routePoints.get(tvOK.getId()).pointState = "3";
                            reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat.format(new Date());

                            // Odometer snapshot at pickup. At drop-off, totalKms = totalDistance -
                            // startKms; for example, 12.4 at pickup and 20.0 at drop-off give 7.6.
                            reservation.routePoints.get(tvOK.getId()).startKms = ApeLocationService.totalDistance;
                            reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints.get(id).actualTime;
                            reservation.routePoints.get(tvOK.getId()).actualLat = String.valueOf(ApeLocationService.latitude);
                            reservation.routePoints.get(tvOK.getId()).actualLon = String.valueOf(ApeLocationService.longitude);

                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(tvOK.getId()).id,
                                    reservation.routePoints.get(tvOK.getId()).pointState,
                                    reservation.routePoints.get(tvOK.getId()).actualLat,
                                    reservation.routePoints.get(tvOK.getId()).actualLon,
                                    reservation.routePoints.get(tvOK.getId()).actualTime,
                                    reservation.routePoints.get(tvOK.getId()).actualStartTime,
                                    reservation.routePoints.get(tvOK.getId()).actualBrief);

                            updateLocalDB(reservation, tvOK.getId());

                            tv.post(new Runnable() {
                                public void run() {
                                    tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListBlue) :
                                            getResources().getColor(R.color.apeCustomerListBlue_Day));
                                    setTitle(reservation.area + " (" +
                                            countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                }
                            });
                            // A pickup changes what the destination waits for, so its state is
                            // recomputed and possibly sent.
                            checkSchoolState(reservation.routePoints.get(tvOK.getId()).destinationPosition);
                            if (pointsReady(ids)) {
                                openNextRoutepoint(ids.get(0), NEXT_ITEM_DELAY);
                            }
                        }
                    }
                });
                // Customer gets marked as NOT ON THE CAR.
                notOk.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick (View v) {

                        RoutePoint r = reservation.routePoints.get(tvOK.getId());

                        // A second tap on a point already in state 2 does nothing.
                        if (!r.pointState.equals("2")) {
                            log.debug("{ " + r.id + " " + r.pointState + " } -> Ei ok");

                            reservation.routePoints.get(tvOK.getId()).actualBrief = "EI OK";
                            reservation.routePoints.get(tvOK.getId()).pointState = "2";
                            // A refusal has no ride, so the start and stop times are the same
                            // instant.
                            reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat.format(new Date());
                            reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat.format(new Date());

                            reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints.get(id).actualTime;
                            reservation.routePoints.get(tvOK.getId()).actualLat = String.valueOf(ApeLocationService.latitude);
                            reservation.routePoints.get(tvOK.getId()).actualLon = String.valueOf(ApeLocationService.longitude);

                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(tvOK.getId()).id,
                                    reservation.routePoints.get(tvOK.getId()).pointState,
                                    reservation.routePoints.get(tvOK.getId()).actualLat,
                                    reservation.routePoints.get(tvOK.getId()).actualLon,
                                    reservation.routePoints.get(tvOK.getId()).actualTime,
                                    reservation.routePoints.get(tvOK.getId()).actualStartTime,
                                    reservation.routePoints.get(tvOK.getId()).actualBrief);

                            updateLocalDB(reservation, tvOK.getId());

                            tv.post(new Runnable() {
                                public void run() {
                                    tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListRed) :
                                            getResources().getColor(R.color.apeCustomerListRed_Day));
                                    setTitle(reservation.area + " (" +
                                            countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                }
                            });
                            // A refusal can leave the destination with no students, and
                            // checkSchoolState then marks it -1.
                            checkSchoolState(reservation.routePoints.get(tvOK.getId()).destinationPosition);
                            if (pointsReady(ids)) {
                                openNextRoutepoint(ids.get(0), NEXT_ITEM_DELAY);
                            }
                        }
                    }
                });
            }
        }
        table.addView(newline);
    }

    /**
     * False while any listed point is in state 0, or any type 1 point is in state 3. Otherwise it
     * is true, which includes an empty list. Example: ids [4, 5] with states 1 and 2 give true.
     * Any exception, such as an index outside routePoints, gives false, so no next point opens.
     */
    private boolean pointsReady (ArrayList<Integer> ids) {

        try {
            for (int id = 0; id < ids.size(); id++) {
                if (reservation.routePoints.get(ids.get(id)).pointState.equals("0")) {
                    return false;
                } else if (reservation.routePoints.get(ids.get(id)).routePointType == 1 &&
                        reservation.routePoints.get(ids.get(id)).pointState.equals("3")) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The number of points in state 3. Every title update uses this as the count of passengers on
     * board.
     */
    private int countCustomersInCar (ArrayList<RoutePoint> routepoints) {
        int onboard = 0;

        for (int i = 0; i < routepoints.size(); i++) {
            if (routepoints.get(i).pointState.equals("3")) {
                onboard++;
            }
        }

        return onboard;
    }

    /**
     * Reads the current in-memory state of the point at that index.
     */
    private String getSchoolStatus (int id) {
        return reservation.routePoints.get(id).pointState;
    }

    /**
     * Sets the state in memory, sends it together with the point's current actual fields as a
     * destination report, and then writes the local row. A failure is logged and not rethrown, so
     * memory can hold the new state even if the send or the write failed.
     */
    @SuppressLint ("LongLogTag") private void setSchoolStatus (int id, String pointState) {

        try {
            reservation.routePoints.get(id).pointState = pointState;

            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoSchool(reservation.routePoints.get(id).id,
                    reservation.routePoints.get(id).pointState, reservation.routePoints.get(id).actualLat,
                    reservation.routePoints.get(id).actualLon, reservation.routePoints.get(id).actualTime,
                    reservation.routePoints.get(id).actualStartTime, reservation.routePoints.get(id).actualStopTime,
                    reservation.routePoints.get(id).actualBrief);

            updateLocalDB(reservation, id);
        } catch (Exception e) {
            log.error("error setting school status: " + e.getMessage());
        }
    }

    /**
     * Inflates the clock popup once, sized to its content. It is not focusable (the last
     * constructor argument is false), and touches outside it can dismiss it.
     */
    private void setupClock () {
        LayoutInflater inflaterPopup = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        clockView = inflaterPopup.inflate(R.layout.popup_clock, null);
        clockPopup = new PopupWindow(clockView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);


        clockPopup.setOutsideTouchable(true);
        clockPopup.setContentView(clockView);

        // Kept as a field so showClockPopup and updateIcons can update the time text.
        clockText = (TextView) clockView.findViewById(R.id.clock_popup);

        // Lets the clock popup be dragged around.
        clockView.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener drag state: org is the touch point inside the popup at ACTION_DOWN, and
            // offset is the new top-left position on screen.
            int orgX, orgY;
            int offsetX, offsetY;

            public boolean onTouch (View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The raw screen position minus the grab offset keeps the grabbed point
                        // under the finger. For example, a grab at (30, 20) with the finger at
                        // (400, 300) moves the popup to (370, 280).
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        clockPopup.update(offsetX, offsetY, -1, -1, true);
                        break;
                }
                // Every event is consumed, so the popup's content gets no other touch handling.
                return true;
            }
        });
    }

    /**
     * Toggles the clock popup. It does nothing if setupClock has not run.
     */
    private void showClockPopup () {

        // Popup is created in setupClock.
        if (clockPopup != null) {
            // Toggle the popup on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run () {

                    if (clockPopup.isShowing()) {
                        clockPopup.dismiss();
                    } else {

                        // The screen width decides where the popup appears horizontally.
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;

                        // The popup's left edge starts at the horizontal center of the screen, 100
                        // pixels from the top. For example, a width of 1080 places it at x = 540.
                        clockPopup.showAtLocation(listView, Gravity.NO_GRAVITY, width / 2, 100);
                        // The text is set once when the popup is shown. After that, updateIcons
                        // refreshes it.
                        clockText.setText(ApeFormat.clockFormat().format(new Date()));
                        Toast.makeText(getApplicationContext(), "Voit siirtää kelloa raahaamalla haluamaasi paikkaan", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Keeps the popup's time current whenever the base class updates its icons, but only while the
     * popup is visible.
     */
    @Override
    protected void updateIcons () {
        super.updateIcons();

        if (clockPopup != null && clockPopup.isShowing()) {
            clockText.setText(ApeFormat.clockFormat().format(new Date()));
        }
    }

    /**
     * Works only in the driving list once a group has been expanded. It measures the straight-line
     * distance in meters from the GPS position to that point, stores it in distanceTo and sets
     * inPOI within 100 m. Arrival time is stamped once, when the area is entered. For a point with
     * a destination, every point in samePointIds is stamped and flagged. The adapter is refreshed
     * only when inPOI changed, because the buttons depend on it.
     */
    @Override protected void updateBGStuff () {
        super.updateBGStuff();

        try {

            if (driving && lastExpandedPosition != -1) {

                // Remember the POI state before this update.
                boolean wasInPoi = reservation.routePoints.get(lastExpandedPosition).inPOI;
                if (ApeLocationService.hasGPSFix) {
                    Location locationA = new Location("locA");
                    Location locationB = new Location("locB");
                    locationA.setLatitude(ApeLocationService.latitude);
                    locationA.setLongitude(ApeLocationService.longitude);
                    // The point's lat and lon strings are parsed here. A missing or malformed
                    // value throws, and the catch below logs it and skips the update.
                    locationB.setLatitude(Float.valueOf(reservation.routePoints.get(lastExpandedPosition).lat));
                    locationB.setLongitude(Float.valueOf(reservation.routePoints.get(lastExpandedPosition).lon));

                    // Location.distanceTo returns meters along the ellipsoid.
                    reservation.routePoints.get(lastExpandedPosition).distanceTo = locationA.distanceTo(locationB);
                    float distance = reservation.routePoints.get(lastExpandedPosition).distanceTo;

                    if (distance <= IN_POI_METERS && ApeLocationService.hasGPSFix) {

                        if (!reservation.routePoints.get(lastExpandedPosition).destinationExportId.isEmpty() &&
                                reservation.routePoints.get(lastExpandedPosition).destinationExportId != null) {
                            // samePointIds holds indexes into routePoints for the points at the
                            // same location, including this one.
                            for (int i = 0; i < reservation.routePoints.get(lastExpandedPosition).samePointIds.size(); i++) {
                                RoutePoint rp = reservation.routePoints.get(reservation.routePoints.get(lastExpandedPosition).samePointIds.get(i));

                                // If wasn't in the poi before, set now as arrival time.
                                if (!rp.inPOI) {
                                    // Stamped only on the transition into the area, so staying
                                    // inside does not keep moving the arrival time.
                                    rp.actualTime = origFormat.format(new Date());
                                }
                                rp.inPOI = true;
                            }

                        } else {

                            // If wasn't in the poi before, set now as arrival time.
                            if (!reservation.routePoints.get(lastExpandedPosition).inPOI) {
                                reservation.routePoints.get(lastExpandedPosition).actualTime = origFormat.format(new Date());
                            }
                            reservation.routePoints.get(lastExpandedPosition).inPOI = true;
                        }
                    } else {
                        // On leaving, only the expanded point's inPOI is cleared.
                        reservation.routePoints.get(lastExpandedPosition).inPOI = false;
                    }

                    // Meters are shown as kilometers with one decimal; for example, 1234 m gives
                    // 1.2 km.
                    String dist = "Matka: " + String.format(Locale.getDefault(), "%.1f", reservation.routePoints.get(lastExpandedPosition).distanceTo / 1000) + " km";
                    distanceItem.setText(dist);

                } else {
                    distanceItem.setText("Matka: Ei gps-yhteyttä");
                }

                // Re-rendering is skipped when nothing visible changed, since this runs
                // repeatedly.
                if (wasInPoi != reservation.routePoints.get(lastExpandedPosition).inPOI) {
                    runOnUiThread(new Runnable() {
                        @Override public void run () {

                            cListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    // Check all schools states. Run this only when reservation changes. eg load.
    private void checkAllSchoolsStates () {

        // Runs checkSchoolState on every point with an empty destinationExportId, which are the
        // points other points lead to. This keeps their states matched to their students after a
        // load or reload.
        for (int i = 0; i < reservation.routePoints.size(); i++) {
            RoutePoint rp = reservation.routePoints.get(i);

            if (rp.destinationExportId.isEmpty() || rp.destinationExportId == null) {
                checkSchoolState(i);
            }
        }
    }

    // Returns and sets school state depending on its students.
    @SuppressLint ("LongLogTag") private String checkSchoolState (int i) {

        // Derives a destination's state from the points heading to it. State 0 means someone is
        // still waiting (for type 1, also on board). State 1 means someone is done, or for type 0
        // on board. With no such points the result is -1. A new -1, or any other change, is sent
        // and stored through setSchoolStatus. Returns the resulting state, including after a
        // caught exception.
        RoutePoint rp = reservation.routePoints.get(i);
        String pointState;

        try {
            // The old state is kept so the code can tell below whether anything changed.
            pointState = rp.pointState;

            // Stays true if no student keeps the school open.
            boolean setMinus1 = true;

            // Customer
            if (rp.routePointType == 0) {

                // Type 0 destination, where students are picked up. The scan stops at a later copy
                // of the same point, so each copy only counts the students listed before the next
                // copy.
                for (int k = 0; k < reservation.routePoints.size(); k++) {
                    RoutePoint rpC = reservation.routePoints.get(k);

                    // Same customer later in the list. Break and stop checking.
                    if (rpC.exportId.equals(rp.exportId) && k > i) {
                        break;

                        // If this is same as destinationExportId.
                    } else if (rpC.destinationExportId.equals(rp.exportId)) {

                        // A waiting student keeps this pickup point open and ends the search.
                        // Example: students in states [3, 0] give 1 first and then 0.
                        if (rpC.pointState.equals("0")) {
                            setMinus1 = false;
                            rp.pointState = "0";
                            break;

                        } else if (rpC.pointState.equals("3") || rpC.pointState.equals("1")) {
                            setMinus1 = false;
                            rp.pointState = "1";
                        }
                    }
                }
            }

            // School
            else {

                // If there's same school later in the list, check states only until next same school eg. until i.
                int until = sameSchoolLater(i) ? i : reservation.routePoints.size();
                // Example: if the same school is at 5 and 9, checking 5 scans only 0..4, while
                // checking 9 scans the whole list.
                for (int k = 0; k < until; k++) {
                    RoutePoint rpC = reservation.routePoints.get(k);

                    // If this is same as destinationExportId.
                    if (rpC.destinationExportId.equals(rp.exportId)) {

                        // Anyone still waiting or on board keeps the school open, and the search
                        // ends. Example: students in states [1, 3] give 1 and then 0. States [1,
                        // 2] give 1.
                        if (rpC.pointState.equals("0") || rpC.pointState.equals("3")) {
                            setMinus1 = false;
                            rp.pointState = "0";
                            break;

                        } else if (rpC.pointState.equals("1")) {
                            setMinus1 = false;
                            rp.pointState = "1";
                        }
                    }
                }
            }

            // If false, keep old 0, 1.
            if (setMinus1 && !rp.pointState.equals("-1")) {
                // No student is waiting, on board or done, for example all in states 2 or -1. The
                // state is sent only when it is not already -1.
                setSchoolStatus(i, "-1");
            }
            // Point state has changed and SCHOOL needs to be updated.
            else if (!pointState.equals(rp.pointState)) {

                // A changed state gets fresh start and stop timestamps in the SQL pattern before
                // it is sent.
                rp.actualStartTime = ApeFormat.sqlDateTimeFormat().format(new Date());
                rp.actualStopTime = ApeFormat.sqlDateTimeFormat().format(new Date());

                // Overwrite point only if state has changed.
                setSchoolStatus(i, rp.pointState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers use this to decide whether to open the next point: 1 or -1 counts as finished,
        // and 0 does not.
        return rp.pointState;
    }

    // Returns true if a point with the same export id appears later in the list.
    private boolean sameSchoolLater (int checkedPosition) {

        // Check if same school in the list later than the one given as parameter.
        for (int i = checkedPosition + 1; i < reservation.routePoints.size(); i++) {

            // Matches on exportId alone, without checking the type.
            if (reservation.routePoints.get(i).exportId.equals(reservation.routePoints.get(checkedPosition).exportId)) {
                return true;
            }
        }
        return false;
    }

    // This is adapter for listview.
    public class CustomerListAdapter extends BaseExpandableListAdapter {

        /**
         * Used for the inflater and resources when building views.
         */
        private Activity mActivity;

        public CustomerListAdapter (Activity a) {
            mActivity = a;

            // The title shows the area and the number of points in state 3.
            setTitle(reservation.area + " (" +
                    countCustomersInCar(reservation.routePoints) + " kyydissä)");
        }

        /**
         * Header for point groupPosition. It shows the scheduled time, plus the destination time
         * for type 0 points that have one. The prefix is N for type 0 and P otherwise, followed by
         * the name and a count when pointCount is above 1; for example, pointCount 3 gives "N Name
         * (3)". A state color and icon override the expanded or collapsed background.
         */
        @Override @SuppressLint ("LongLogTag")
        public View getGroupView (final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
            View retval = convertView;

            // Recycled views keep the theme layout they were inflated with, so a theme change only
            // applies to newly inflated headers.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (ApeUtil.getTheme() == 1) {
                    retval = inflater.inflate(R.layout.list_group, null);
                } else {
                    retval = inflater.inflate(R.layout.list_group_day, null);
                }
            }

            // Any failure while filling the header is logged, and the partly filled view is still
            // returned.
            try {
                TextView lblListHeaderTime = retval.findViewById(R.id.lblListHeaderTime);
                TextView lblListHeaderTime2 = retval.findViewById(R.id.lblListHeaderTime2);

                // Time parsing has its own try, so a bad time string leaves the time labels as
                // they are but the rest of the header still fills in.
                try {
                    lblListHeaderTime.setText(sdf.format(origFormat.parse(reservation.routePoints.get(groupPosition).time)));

                    // Hidden with INVISIBLE rather than GONE, so header widths stay the same
                    // across rows.
                    if (!reservation.routePoints.get(groupPosition).destinationTime.isEmpty() &&
                            reservation.routePoints.get(groupPosition).routePointType == 0) {
                        lblListHeaderTime2.setVisibility(View.VISIBLE);
                        lblListHeaderTime2.setText(" - " + sdf.format(origFormat.parse(reservation.routePoints.get(groupPosition).destinationTime)));
                    } else {
                        lblListHeaderTime2.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView lblListHeader = retval.findViewById(R.id.lblListHeader);

                // The count suffix appears only for points that stand for more than one.
                String prefix = reservation.routePoints.get(groupPosition).routePointType == 0 ? "N " : "P ";
                String suffix = reservation.routePoints.get(groupPosition).pointCount > 1 ? " (" + String.valueOf(reservation.routePoints.get(groupPosition).pointCount) + ")" : "";
                lblListHeader.setText(prefix + reservation.routePoints.get(groupPosition).customerName + suffix);

                ImageView customerStatusImage = retval.findViewById(R.id.customer_status_image);
                ImageView customerNotificationImage = retval.findViewById(R.id.customer_notification_image);
                TextView lblListHeaderExtra = retval.findViewById(R.id.lblListHeaderExtra);

                // An expanded header gets the highlight background and a marker glyph. A collapsed
                // one shows the address instead.
                if (isExpanded) {
                    retval.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackgroundDarkGray : R.color.apeLVItemBackgroundBright_Day));
                    lblListHeaderExtra.setText("\u2207");
                } else {
                    retval.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackground : R.color.apeLVItemBackground_Day));

                    if (driving) {
                        if (ApeLocationService.hasGPSFix) {

                            // Change text accordingly.
                            lblListHeaderExtra.setText(reservation.routePoints.get(groupPosition).street + ", " + reservation.routePoints.get(groupPosition).city);

                        } else {
                            lblListHeaderExtra.setText(reservation.routePoints.get(groupPosition).street + ", " + reservation.routePoints.get(groupPosition).city);
                        }
                    }
                    // Driving is false. Return normal text.
                    else {
                        lblListHeaderExtra.setText(reservation.routePoints.get(groupPosition).street + ", " + reservation.routePoints.get(groupPosition).city);
                    }
                }

                // Show notification color depending on if there's change.
                if (reservation.routePoints.get(groupPosition).changed) {
                    customerNotificationImage.setVisibility(View.VISIBLE);
                    customerNotificationImage.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick (View v) {
                            Toast.makeText(getApplicationContext(), reservation.routePoints.get(groupPosition).changeInfo, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    customerNotificationImage.setVisibility(View.GONE);
                }

                // The strike-through is added for states 2 and -1 and removed in every other
                // branch, because a recycled header may still carry it from another point.
                if (reservation.routePoints.get(groupPosition).pointState.equals("2") ||
                        reservation.routePoints.get(groupPosition).pointState.equals("-1")) {
                    customerStatusImage.setVisibility(View.VISIBLE);
                    customerStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.no_entry));
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    retval.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListRed) :
                            getResources().getColor(R.color.apeCustomerListRed_Day));

                } else if (reservation.routePoints.get(groupPosition).pointState.equals("3")) {
                    customerStatusImage.setVisibility(View.VISIBLE);
                    customerStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.schoolbus));
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    retval.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListBlue) :
                            getResources().getColor(R.color.apeCustomerListBlue_Day));

                } else if (reservation.routePoints.get(groupPosition).pointState.equals("1")) {
                    customerStatusImage.setVisibility(View.VISIBLE);
                    customerStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.check));
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    retval.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListGreen) :
                            getResources().getColor(R.color.apeCustomerListGreen_Day));
                } else {
                    customerStatusImage.setVisibility(View.INVISIBLE);
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } catch (Exception e) {
                Log.e("apeerror", e.getMessage());
            }

            return retval;
        }


        /**
         * One group per route point, read live from the reservation.
         */
        @Override
        public int getGroupCount () {
            return reservation.routePoints.size();
        }

        @Override
        public int getChildrenCount (int groupPosition) {
            // Each group has exactly one child, the detail panel built in getChildView.
            return 1;
        }

        /**
         * No data objects are handed out. Views read reservation.routePoints by position.
         */
        @Override
        public Object getGroup (int groupPosition) {
            return null;
        }

        @Override
        public Object getChild (int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId (int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId (int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds () {
            return true;
        }

        /**
         * The child cannot be selected, but the buttons inside it still receive clicks.
         */
        @Override
        public boolean isChildSelectable (int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Builds the detail panel: info text, a blinking super-info line, a navigation button, and
         * action buttons whose visibility depends on driving, state, type, inPOI with a GPS fix,
         * and how many points share the location. There are three layouts: a single point with OK
         * and Ei OK buttons, a shared location listed through addTableRow, and a destination
         * (empty destinationExportId) whose table lists every point heading to it. Every bind sets
         * all listeners again because the view may be recycled.
         */
        @Override @SuppressLint ("LongLogTag")
        public View getChildView (final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View retval = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (ApeUtil.getTheme() == 1) {
                    retval = inflater.inflate(R.layout.list_customer_item, null);
                } else {
                    retval = inflater.inflate(R.layout.list_customer_item_day, null);
                }
            }

            try {
            	// Repointed on every bind, so updateBGStuff writes into the panel drawn most
            	// recently.
            	distanceItem = retval.findViewById(R.id.customerlist_distancetext);
            	distanceItem.setText("Matka:");
                TextView txtListChild = retval.findViewById(R.id.customerlist_item);
                TextView txtListSuperInfo = retval.findViewById(R.id.customerlist_superinfo);

                // Animate color changes.
                ValueAnimator colorAnim = ObjectAnimator.ofInt(null, "textColor", Color.WHITE, Color.RED);
                // Stops the animator left on this recycled view by its previous bind.
                if (txtListSuperInfo.getTag() instanceof ValueAnimator) {
                    ((ValueAnimator) txtListSuperInfo.getTag()).cancel();
                }
                // The tag holds the animator that belongs to this bind, so the next bind of this
                // recycled label can find and cancel it.
                txtListSuperInfo.setTag(colorAnim);

                if (reservation.routePoints.get(groupPosition).superInfo == null ||
                	reservation.routePoints.get(groupPosition).superInfo.equals("")) {
                	
                	// With no super info the animator is never started, the label is hidden, and
                	// the animator keeps no reference to the label.
                	colorAnim.end();
                	colorAnim.cancel();
                	colorAnim.setTarget(null);
                	txtListSuperInfo.setVisibility(View.GONE);
                    
                } else {
                	
                    txtListSuperInfo.setVisibility(View.VISIBLE);
                    txtListSuperInfo.setText(reservation.routePoints.get(groupPosition).superInfo);
                    
    				// Blinks from white to red and back over one second, forever. ArgbEvaluator
    				// interpolates each color channel separately instead of the packed int.
    				colorAnim.setTarget(txtListSuperInfo);
    				colorAnim.setDuration(1000);
    				colorAnim.setEvaluator(new ArgbEvaluator());
    				colorAnim.setRepeatCount(ValueAnimator.INFINITE);
    				colorAnim.setRepeatMode(ValueAnimator.REVERSE);
    				colorAnim.start();
                }

                String mainInfo;
                // info is trimmed before the check, so it must not be null. A blank value shows as
                // "-".
                if (reservation.routePoints.get(groupPosition).info.trim().equals("")) {
                    mainInfo = "Lisätiedot:" + "\n" + "-";
                } else {
                    mainInfo = "Lisätiedot:" + "\n" + reservation.routePoints.get(groupPosition).info;
                }
                mainInfo += "\n\nOsoite: " + reservation.routePoints.get(groupPosition).street + ", " + reservation.routePoints.get(groupPosition).city;
                mainInfo += "\nPuh: " + reservation.routePoints.get(groupPosition).phone;

                // The second phone number is optional and is appended only when it is non-empty.
                if (reservation.routePoints.get(groupPosition).phone2 != null &&
                        !reservation.routePoints.get(groupPosition).phone2.isEmpty()) {
                    mainInfo += ", " + reservation.routePoints.get(groupPosition).phone2;
                }

                // Type 0 points with a destination also show the destination's name and phone.
                if (!reservation.routePoints.get(groupPosition).destinationExportId.isEmpty() &&
                        reservation.routePoints.get(groupPosition).destinationExportId != null &&
                        reservation.routePoints.get(groupPosition).routePointType == 0)
                {
                    mainInfo += "\n\nKohde: " + reservation.routePoints.get(groupPosition).destination;
                    mainInfo += ", " + reservation.routePoints.get(groupPosition).destinationPhone;
                }
                
                txtListChild.setText(mainInfo);

                // Destination = Koulu
                final Button destinationButton = (Button) retval.findViewById(R.id.customerlist_destination_button);

                // Change customer's status to cancel.
                final Button notOkButton = (Button) retval.findViewById(R.id.customerlist_notok_button);

                // Change customer's status to OK.
                final Button okButton = (Button) retval.findViewById(R.id.customerlist_ok_button);
                // Just wrong clicked.
                final Button changeOkButton = (Button) retval.findViewById(R.id.customerlist_changeok_button);
                // Pick up again.
                final Button newPickup = (Button) retval.findViewById(R.id.customerlist_newpickup_button);
                // Customer list table
                final TableLayout table = (TableLayout) retval.findViewById(R.id.customerlist_customers);
                // Export all button
                final Button exportAllButton = (Button) retval.findViewById(R.id.customerlist_exportall_button);
                // Navigate in google maps.
                final Button naviButton = (Button) retval.findViewById(R.id.customerlist_navibutton);

                final Button foodOnboardButton = retval.findViewById(R.id.customerlist_food_onboard_button);
                
                // The export-all button, table and food button are reset on every bind, because a
                // recycled panel may carry another point's visibility and rows.
                exportAllButton.setVisibility(View.GONE);

                table.removeAllViews();
                table.setVisibility(View.GONE);

                foodOnboardButton.setVisibility(View.GONE);

                // Opens turn-by-turn navigation to the point's lat and lon through an explicit
                // activity in the maps app.
                naviButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick (View v) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("google.navigation:q="
                                        + reservation.routePoints.get(groupPosition).lat
                                        + "," + reservation.routePoints.get(groupPosition).lon));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                });

                // * DRIVING LIST MODE. * //
                if (driving) {

                    // Inside the area, navigation is no longer needed.
                    if (reservation.routePoints.get(groupPosition).inPOI) {
                        naviButton.setVisibility(View.GONE);
                    } else {
                        naviButton.setVisibility(View.VISIBLE);
                    }

                    // KOHDE - OSOITE TAPAHTUMA
                    destinationButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick (View v) {

                            String message;
                            if (!ApeLocationService.hasGPSFix) {
                                message = getString(R.string.gps_not_working) + " ";
                            } else {

                                // Meters from updateBGStuff shown as kilometers with one decimal.
                                String s_dist = String.format(Locale.getDefault(), "%.1f", reservation.routePoints.get(groupPosition).distanceTo / 1000);

                                message = getString(R.string.gps_distance_to_address) + " " + s_dist + " km. ";
                            }

                            ApeAndroid.showDialog2Input(getString(R.string.caution),
                                    message + getString(R.string.arrival_verification),
                                    CustomerListActivity.this, new DialogInterface.OnClickListener() {
                                        @Override public void onClick (DialogInterface dialog, int which) {
                                            RoutePoint r = reservation.routePoints.get(groupPosition);
                                            log.debug("{ " + r.id + " " + r.pointState + " } " + getString(R.string.in_destination));
                                            // Arrival time is set by hand, just as updateBGStuff
                                            // sets it on entering the area.
                                            reservation.routePoints.get(groupPosition).actualTime = origFormat.format(new Date());

                                            destinationButton.setVisibility(View.GONE);
                                            naviButton.setVisibility(View.GONE);

                                            // Change other points time if they're same point with this one (export id).
                                            if (!reservation.routePoints.get(groupPosition).destinationExportId.isEmpty() &&
                                                    reservation.routePoints.get(groupPosition).destinationExportId != null) {

                                                // A shared location shows the table of its points. A
                                                // single point gets its own buttons, and Ei OK is
                                                // offered only for type 0.
                                                if (reservation.routePoints.get(groupPosition).samePointIds.size() > 1) {
                                                    // Set table to be visible.
                                                    table.setVisibility(View.VISIBLE);

                                                    for (int i = 0; i < reservation.routePoints.get(groupPosition).samePointIds.size(); i++) {

                                                        if (reservation.routePoints.get(groupPosition).samePointIds.get(i) != groupPosition) {
                                                            // samePointIds holds Integer values. Comparing with
                                                            // the int position unboxes them, so this is a value
                                                            // comparison and skips this point itself.
                                                            reservation.routePoints.get(reservation.routePoints.get(groupPosition).samePointIds.get(i)).actualTime = reservation.routePoints.get(groupPosition).actualTime;
                                                        }

                                                    }
                                                } else {

                                                    if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                                        notOkButton.setVisibility(View.VISIBLE);
                                                    } else {
                                                        notOkButton.setVisibility(View.GONE);
                                                    }

                                                    okButton.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // If destinationExportId is empty, look and make table visible.
                                            else {
                                                // A destination always shows its table. Type 1
                                                // destinations also offer export-all while someone
                                                // is still on board for them.
                                                table.setVisibility(View.VISIBLE);

                                                // Show export to all button if school
                                                if (reservation.routePoints.get(groupPosition).routePointType == 1) {
                                                    if (exportAllEnabled(reservation.routePoints.get(groupPosition))) {
                                                        exportAllButton.setVisibility(View.VISIBLE);
                                                    } else {
                                                        exportAllButton.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    exportAllButton.setVisibility(View.GONE);
                                                }
                                            }

                                            // Update coordinates.
                                            if (ApeLocationService.hasGPSFix) {
                                                // Asked only after the arrival was confirmed, so the
                                                // saved coordinates are where the driver says they
                                                // arrived.
                                                ApeAndroid.showDialog2Input(getString(R.string.caution),
                                                        getString(R.string.current_location_as_address),
                                                        CustomerListActivity.this, new DialogInterface.OnClickListener() {
                                                            @Override public void onClick (DialogInterface dialog, int which) {
                                                                updateAddressCoordinates(reservation.routePoints.get(groupPosition));
                                                                destinationButton.setVisibility(View.GONE);
                                                            }
                                                        });
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        // Cancel closes the dialog without any change.
                                        @Override public void onClick (DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                    });

                    // Point with a destination.
                    if (!reservation.routePoints.get(groupPosition).destinationExportId.isEmpty()) {

                        // If only one student on destinationExportId.
                        if (reservation.routePoints.get(groupPosition).samePointIds.size() == 1) {

                            // Init buttons depending on point state.
                            if (reservation.routePoints.get(groupPosition).pointState.equals("0")) {

                                // User is in area.
                                if (reservation.routePoints.get(groupPosition).inPOI && ApeLocationService.hasGPSFix) {
                                    // Waiting and inside the area with a fix: the arrival button
                                    // is hidden, and type 0 gets OK and Ei OK.
                                    destinationButton.setVisibility(View.GONE);
                                    okButton.setVisibility(View.GONE);

                                    // It's a pickup.
                                    if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                        notOkButton.setVisibility(View.VISIBLE);
                                        okButton.setVisibility(View.VISIBLE);
                                    }

                                    // It's a drop-off.
                                    else {

                                        notOkButton.setVisibility(View.GONE);

                                        if (reservation.routePoints.get(groupPosition).pointState.equals("3")) {
                                            okButton.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    newPickup.setVisibility(View.GONE);
                                    changeOkButton.setVisibility(View.GONE);

                                } else {

                                    // Outside the area, a type 0 point offers the manual arrival
                                    // button instead of OK.
                                    if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                        destinationButton.setVisibility(View.VISIBLE);
                                    } else {
                                        destinationButton.setVisibility(View.GONE);
                                    }

                                    notOkButton.setVisibility(View.GONE);
                                    okButton.setVisibility(View.GONE);

                                    newPickup.setVisibility(View.GONE);
                                    changeOkButton.setVisibility(View.GONE);
                                }
                            } else {
                                if (!reservation.routePoints.get(groupPosition).pointState.equals("2") &&
                                    !reservation.routePoints.get(groupPosition).pointState.equals("-1")) {

                                	if (reservation.routePoints.get(groupPosition).pointState.equals("3")) {
                                    
                                		// If customer.
                                		if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                    		// A customer already on board has nothing left to
                                    		// confirm here except undoing the pickup.
                                    		destinationButton.setVisibility(View.GONE);
                                    		okButton.setVisibility(View.GONE);
                                        
                                    	// If school.
                                		}else {
                                    		// User is in poi/near.
                                    		if (reservation.routePoints.get(groupPosition).inPOI && ApeLocationService.hasGPSFix) {
                                           	 	// A type 1 point is dropped with OK only inside the
                                           	 	// area. Outside it, the arrival button is offered.
                                           	 	destinationButton.setVisibility(View.GONE);
                                           	 	okButton.setVisibility(View.VISIBLE);
                                            
                                           	// User is not in poi.
                                    		} else {
                                            	destinationButton.setVisibility(View.VISIBLE);
                                                okButton.setVisibility(View.GONE);
                                    		}
                                    	}

                                    	notOkButton.setVisibility(View.GONE);
                                        newPickup.setVisibility(View.GONE);

                                        // Undoing a pickup is offered only for type 0 points.
                                        if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                        	changeOkButton.setVisibility(View.VISIBLE);
                                        } else {
                                            changeOkButton.setVisibility(View.GONE);
                                        }
                                    } else if (reservation.routePoints.get(groupPosition).pointState.equals("1")) {
                                        // A finished point has no actions left.
                                        destinationButton.setVisibility(View.GONE);
                                        notOkButton.setVisibility(View.GONE);
                                        okButton.setVisibility(View.GONE);
                                        newPickup.setVisibility(View.GONE);
                                        changeOkButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A refused or cancelled point can be reopened, but only for
                                    // type 0 points.
                                    destinationButton.setVisibility(View.GONE);
                                    notOkButton.setVisibility(View.GONE);
                                    okButton.setVisibility(View.GONE);

                                    if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                        newPickup.setVisibility(View.VISIBLE);
                                    } else {
                                        newPickup.setVisibility(View.GONE);
                                    }

                                    changeOkButton.setVisibility(View.GONE);
                                }
                            }

                            if (reservation.routePoints.get(groupPosition).routePointType == 0) {

                                // Pickup: state 3, with start and stop times, startKms and
                                // position from this moment. The state is set before
                                // openNextRoutepoint, so this point is no longer a candidate when
                                // the search runs.
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick (View v) {
                                        RoutePoint r = reservation.routePoints.get(groupPosition);

                                        log.debug("{ " + r.id + " " + r.pointState + " } Nouto kodista");

                                        reservation.routePoints.get(groupPosition).actualBrief = "Noudettu";
                                        reservation.routePoints.get(groupPosition).actualLat = String.valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(groupPosition).actualLon = String.valueOf(ApeLocationService.longitude);
                                        reservation.routePoints.get(groupPosition).actualStartTime = origFormat.format(new Date());
                                        reservation.routePoints.get(groupPosition).startKms = ApeLocationService.totalDistance;
                                        reservation.routePoints.get(groupPosition).actualStopTime = origFormat.format(new Date());
                                        reservation.routePoints.get(groupPosition).pointState = "3";

                                        // Collapses this group and moves on before the report is
                                        // sent and stored.
                                        openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);

                                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(groupPosition).id,
                                                reservation.routePoints.get(groupPosition).pointState,
                                                reservation.routePoints.get(groupPosition).actualLat,
                                                reservation.routePoints.get(groupPosition).actualLon,
                                                reservation.routePoints.get(groupPosition).actualTime,
                                                reservation.routePoints.get(groupPosition).actualStartTime,
                                                reservation.routePoints.get(groupPosition).actualBrief);

                                        updateLocalDB(reservation, groupPosition);

                                        setTitle(reservation.area + " (" +
                                                countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                    }
                                });
                            }
                            // It's student list.
                            else if (reservation.routePoints.get(groupPosition).routePointType == 1) {

                                // Drop-off: state 1 with the stop time and position. totalKms is
                                // the distance since the pickup snapshot.
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick (View v) {
                                        RoutePoint r = reservation.routePoints.get(groupPosition);

                                        log.debug("{ " + r.id + " " + r.pointState + " } Purku kotiin");

                                        reservation.routePoints.get(groupPosition).actualBrief = "OK";
                                        reservation.routePoints.get(groupPosition).pointState = "1";
                                        reservation.routePoints.get(groupPosition).actualStopTime = origFormat.format(new Date());

                                        reservation.routePoints.get(groupPosition).actualLat = String.valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(groupPosition).actualLon = String.valueOf(ApeLocationService.longitude);

                                        // totalKms = totalDistance - startKms. startKms was recorded when purku was initiated.
                                        reservation.routePoints.get(groupPosition).totalKms = ApeLocationService.totalDistance - reservation.routePoints.get(groupPosition).startKms;

                                        // As with pickup, the state is already 1, so the search
                                        // passes this point by.
                                        openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);

                                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStop(reservation.routePoints.get(groupPosition).id,
                                                reservation.routePoints.get(groupPosition).pointState,
                                                reservation.routePoints.get(groupPosition).actualLat,
                                                reservation.routePoints.get(groupPosition).actualLon,
                                                reservation.routePoints.get(groupPosition).actualStopTime,
                                                String.valueOf(reservation.routePoints.get(groupPosition).totalKms),
                                                reservation.routePoints.get(groupPosition).actualBrief);

                                        updateLocalDB(reservation, groupPosition);

                                        setTitle(reservation.area + " (" +
                                                countCustomersInCar(reservation.routePoints) + " kyydissä)");

                                    }
                                });
                            }
                        }
                        // * SOME OF STUDENTS, MAKING TABLE OF THEM.
                        else {

                            // A shared location uses the table rows instead of the single-point
                            // buttons.
                            notOkButton.setVisibility(View.GONE);
                            okButton.setVisibility(View.GONE);
                            newPickup.setVisibility(View.GONE);
                            changeOkButton.setVisibility(View.GONE);

                            // This point's own row comes first, then its siblings. The full
                            // samePointIds list goes to every row so pointsReady checks the whole
                            // group.
                            addTableRow(table, groupPosition, reservation.routePoints.get(groupPosition).routePointType, reservation.routePoints.get(groupPosition).samePointIds);

                            for (int j = 0; j < reservation.routePoints.get(groupPosition).samePointIds.size(); j++) {
                                // Unboxed comparison, so this point is not added a second time.
                                if (reservation.routePoints.get(groupPosition).samePointIds.get(j) != groupPosition) {
                                    final int type = reservation.routePoints.get(reservation.routePoints.get(groupPosition).samePointIds.get(j)).routePointType;
                                    addTableRow(table, reservation.routePoints.get(groupPosition).samePointIds.get(j), type, reservation.routePoints.get(groupPosition).samePointIds);
                                }
                            }

                            // In the area: show the table instead of the destination button.
                            if (reservation.routePoints.get(groupPosition).inPOI && ApeLocationService.hasGPSFix) {
                                // Rows are shown only inside the area with a fix. Otherwise the
                                // manual arrival button is offered.
                                table.setVisibility(View.VISIBLE);
                                destinationButton.setVisibility(View.GONE);
                            } else {
                                table.setVisibility(View.GONE);
                                destinationButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Reopens a refused or cancelled point after confirmation. The point goes back
                    // to state 0 with a new brief, is sent and stored, and its destination is set
                    // to 0 directly when needed, since a waiting student keeps the destination
                    // open.
                    newPickup.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick (View v) {
                            ApeAndroid.showDialog2Input(getString(R.string.caution),
                                    getString(R.string.repick_verification) + " " +
                                            reservation.routePoints.get(groupPosition).customerName + " " +
                                            getString(R.string.repick_verification_2),
                                    CustomerListActivity.this, new DialogInterface.OnClickListener() {
                                        @Override public void onClick (DialogInterface dialog, int which) {

                                            RoutePoint r = reservation.routePoints.get(groupPosition);
                                            log.debug("{ " + r.id + " " + r.pointState + " } Uusi nouto");

                                            reservation.routePoints.get(groupPosition).actualBrief = "Toimittamatta";
                                            reservation.routePoints.get(groupPosition).pointState = "0";

                                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(groupPosition).id,
                                                    reservation.routePoints.get(groupPosition).pointState,
                                                    reservation.routePoints.get(groupPosition).actualLat,
                                                    reservation.routePoints.get(groupPosition).actualLon,
                                                    reservation.routePoints.get(groupPosition).actualTime,
                                                    reservation.routePoints.get(groupPosition).actualStartTime,
                                                    reservation.routePoints.get(groupPosition).actualBrief);

                                            updateLocalDB(reservation, groupPosition);
                                            setTitle(reservation.area + " (" +
                                                    countCustomersInCar(reservation.routePoints) + " kyydissä)");

                                            // setSchoolStatus is skipped when the destination is
                                            // already 0, so no duplicate state report is sent.
                                            if (!getSchoolStatus(reservation.routePoints.get(groupPosition).destinationPosition).equals("0")) {
                                                setSchoolStatus(reservation.routePoints.get(groupPosition).destinationPosition, "0");
                                            }

                                            // Called on the enclosing adapter, because this runs
                                            // inside a nested listener.
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                    });

                    // Refusal: state 2, with start and stop at the same instant and the current
                    // position.
                    notOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick (View v) {

                            RoutePoint r = reservation.routePoints.get(groupPosition);
                            log.debug("{ " + r.id + " " + r.pointState + " } -> Ei ok");

                            reservation.routePoints.get(groupPosition).actualBrief = "EI OK";
                            reservation.routePoints.get(groupPosition).actualLat = String.valueOf(ApeLocationService.latitude);
                            reservation.routePoints.get(groupPosition).actualLon = String.valueOf(ApeLocationService.longitude);
                            reservation.routePoints.get(groupPosition).actualStartTime = origFormat.format(new Date());
                            reservation.routePoints.get(groupPosition).actualStopTime = origFormat.format(new Date());
                            reservation.routePoints.get(groupPosition).pointState = "2";

                            // Recomputed right after the state change, so the destination may turn
                            // -1 when nobody else is heading there.
                            checkSchoolState(reservation.routePoints.get(groupPosition).destinationPosition);

                            // The search runs before the report is sent and stored, and this point
                            // in state 2 is no longer a candidate.
                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);

                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(groupPosition).id,
                                    reservation.routePoints.get(groupPosition).pointState,
                                    reservation.routePoints.get(groupPosition).actualLat,
                                    reservation.routePoints.get(groupPosition).actualLon,
                                    reservation.routePoints.get(groupPosition).actualTime,
                                    reservation.routePoints.get(groupPosition).actualStartTime,
                                    reservation.routePoints.get(groupPosition).actualBrief);

                            updateLocalDB(reservation, groupPosition);

                            setTitle(reservation.area + " (" +
                                    countCustomersInCar(reservation.routePoints) + " kyydissä)");
                        }
                    });

                    // Undoes a pickup after confirmation by moving the point to state 2. The
                    // report sends zero coordinates and the epoch start. The local row keeps the
                    // in-memory actual fields, because updateLocalDB writes those.
                    changeOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick (View v) {
                            ApeAndroid.showDialog2Input(getString(R.string.caution),
                                    "Tämä toiminto muuttaa oppilaan " + reservation.routePoints.get(groupPosition).customerName +
                                            " OK tilasta -> EI OK tilaan. Hyväksy tämä ainoastaan jos olet vahingossa kuitannut henkilön kyytiin noudon yhteydessä, vaikka hän ei oikeasti tullut kyytiin. Hyväksytäänkö muutos?",
                                    CustomerListActivity.this, new DialogInterface.OnClickListener() {
                                        @Override public void onClick (DialogInterface dialog, int which) {
                                            RoutePoint r = reservation.routePoints.get(groupPosition);
                                            log.debug("{ " + r.id + " " + r.pointState + " } Muutettu Ei OK -tilaan");

                                            reservation.routePoints.get(groupPosition).actualBrief = "Muutettu EI OK -tilaan";
                                            reservation.routePoints.get(groupPosition).pointState = "2";

                                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(groupPosition).id,
                                                    reservation.routePoints.get(groupPosition).pointState,
                                                    "0", "0",
                                                    reservation.routePoints.get(groupPosition).actualTime,
                                                    "1970-01-01 00:00:00", reservation.routePoints.get(groupPosition).actualBrief);

                                            checkSchoolState(reservation.routePoints.get(groupPosition).destinationPosition);

                                            updateLocalDB(reservation, groupPosition);

                                            setTitle(reservation.area + " (" +
                                                    countCustomersInCar(reservation.routePoints) + " kyydissä)");

                                            notifyDataSetChanged();

                                            // The list may now be complete. openNextRoutepoint
                                            // calls listReady again, but the closingDialog check
                                            // prevents a second dialog.
                                            listReady();
                                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);

                                        }

                                    });
                        }
                    });
                }

                // Destination panel: the point's own OK, Ei OK and arrival buttons are hidden, and
                // the table lists the points heading here.
                if (reservation.routePoints.get(groupPosition).destinationExportId == null ||
                        reservation.routePoints.get(groupPosition).destinationExportId.isEmpty()) {

                    destinationButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    notOkButton.setVisibility(View.GONE);
                    foodOnboardButton.setVisibility(View.GONE);

                    // ruokakuljetus while driving replaces the table with a single button that
                    // marks all type 1 points as on board.
                    if (reservation.ruokakuljetus && driving) {

                        naviButton.setVisibility(View.GONE);
                        table.setVisibility(View.GONE);
                        foodOnboardButton.setVisibility(View.VISIBLE);

                        foodOnboardButton.setOnClickListener(new View.OnClickListener() {

                            //In onClick() you report that the food is now on board.
                            @Override
                            public void onClick(View v) {

                                // Every type 1 point not already in state 3 becomes 3, whatever
                                // its earlier state, with startKms and position from this moment.
                                for (int i = 0; i < reservation.routePoints.size(); i++) {

                                    RoutePoint rp = reservation.routePoints.get(i);

                                	if (rp.routePointType == 1 && !rp.pointState.equals("3")) {
                                        log.debug("{ " + rp.id + " " + rp.pointState + " } Ruoka noudettu");

                                        rp.actualBrief = "Noudettu";

                                        rp.pointState = "3";
                                        rp.actualStartTime = origFormat.format(new Date());

                                        rp.startKms = ApeLocationService.totalDistance;

                                        // The arrival time stamped on this destination is copied
                                        // to each point it boards.
                                        rp.actualTime = reservation.routePoints.get(groupPosition).actualTime;

                                        rp.actualLat = String.valueOf(ApeLocationService.latitude);
                                        rp.actualLon = String.valueOf(ApeLocationService.longitude);

                                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(rp.id,
                                                rp.pointState,
                                                rp.actualLat,
                                                rp.actualLon,
                                                rp.actualTime,
                                                rp.actualStartTime,
                                                rp.actualBrief);

                                        updateLocalDB(reservation, i);

                                    }
                                }

                                // The destination is recomputed after the bulk pickup. On 1 or -1
                                // the next point opens, and on 0 the panel stays open.
                                String newState = checkSchoolState(groupPosition);

                                if (newState.equals("1")) {
                                    openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                } else if (newState.equals("-1")) {
                                    openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                }
                            }
                        });

                        // Returns early, so this layout adds no table rows and skips the listReady
                        // call at the end.
                        return retval;
                    }

                    else if (reservation.routePoints.get(groupPosition).inPOI) {
                        // Inside the area the table replaces the arrival button. When not driving
                        // the table is always shown, because there is no arrival to confirm.
                        table.setVisibility(View.VISIBLE);
                        destinationButton.setVisibility(View.GONE);
                    } else if (driving) {
                        table.setVisibility(View.GONE);
                        destinationButton.setVisibility(View.VISIBLE);
                    } else {
                        table.setVisibility(View.VISIBLE);
                        destinationButton.setVisibility(View.GONE);
                    }

                    newPickup.setVisibility(View.GONE);
                    changeOkButton.setVisibility(View.GONE);

                    // One row per point whose destinationExportId equals this destination's
                    // exportId, in list order.
                    for (int k = 0; k < reservation.routePoints.size(); k++) {

                        if (reservation.routePoints.get(k).destinationExportId.equals(reservation.routePoints.get(groupPosition).exportId)) {

                            // Add a row for each student of this destination.
                            TableRow newline = new TableRow(getApplicationContext());
                            final TextView tv = new TextView(getApplicationContext());
                            // The row index is stored as the view id. The OK cell carries the same
                            // id, and both listeners read the point through tvOK.getId().
                            tv.setId(k);
                            final TextView tvOK = new TextView(getApplicationContext());
                            final TextView noTV = new TextView(getApplicationContext());

                            tvOK.setId(k);

                            tv.setBackgroundResource(R.drawable.textarea);
                            tv.setPadding(10, 10, 10, 10);
                            tvOK.setPadding(40, 10, 40, 10);
                            noTV.setPadding(30, 10, 30, 10);

                            if (ApeUtil.getTheme() == 1) {
                                tv.setTextColor(getResources().getColor(R.color.apeTextDarker));
                            } else {
                                tv.setTextColor(getResources().getColor(R.color.apeTextDarker_Day));
                            }

                            // Tapping a student's name expands that student's own group.
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick (View v) {
                                    listView.expandGroup(tv.getId());
                                }
                            });

                            // Set colors depending on destination state.
                            if (reservation.routePoints.get(k).pointState.equals("2") ||
                                    reservation.routePoints.get(k).pointState.equals("-1")) {

                                tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListRed) :
                                        getResources().getColor(R.color.apeCustomerListRed_Day));

                            } else if (reservation.routePoints.get(k).pointState.equals("3")) {

                                tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListBlue) :
                                        getResources().getColor(R.color.apeCustomerListBlue_Day));

                            } else if (reservation.routePoints.get(k).pointState.equals("1")) {
                                tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListGreen) :
                                        getResources().getColor(R.color.apeCustomerListGreen_Day));
                                // Done points keep an invisible OK cell so the columns stay
                                // aligned.
                                tvOK.setVisibility(View.INVISIBLE);
                                noTV.setVisibility(View.GONE);
                            }

                            tv.setText(reservation.routePoints.get(k).customerName);

                            tv.setTextSize(20);
                            tvOK.setTextSize(20);
                            noTV.setTextSize(20);

                            tvOK.setText("OK");
                            noTV.setText("Ei OK");

                            noTV.setTextColor(Color.RED);
                            tvOK.setTextColor(Color.GREEN);

                            tvOK.setBackgroundResource(R.drawable.textarea);
                            noTV.setBackgroundResource(R.drawable.textarea);

                            // The name is always added. The buttons are added further down, and
                            // only while driving.
                            newline.addView(tv);

                            // Students are picked up from this point.
                            if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                //Click Action
                                noTV.setOnClickListener(new View.OnClickListener() {
                                    // Refusal from the destination's table: state 2, with times
                                    // and position as in the single-point flow. The destination is
                                    // then recomputed, and the next point opens when the result is
                                    // 1 or -1.
                                    @Override public void onClick (View v) {

                                        RoutePoint r = reservation.routePoints.get(tvOK.getId());
                                        if (!r.pointState.equals("2")) {
                                            log.debug("{ " + r.id + " " + r.pointState + " } -> Ei ok");

                                            reservation.routePoints.get(tvOK.getId()).actualBrief = "EI OK";
                                            reservation.routePoints.get(tvOK.getId()).pointState = "2";
                                            reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat.format(new Date());
                                            reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat.format(new Date());

                                            reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints.get(groupPosition).actualTime;
                                            reservation.routePoints.get(tvOK.getId()).actualLat = String.valueOf(ApeLocationService.latitude);
                                            reservation.routePoints.get(tvOK.getId()).actualLon = String.valueOf(ApeLocationService.longitude);

                                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(tvOK.getId()).id,
                                                    reservation.routePoints.get(tvOK.getId()).pointState,
                                                    reservation.routePoints.get(tvOK.getId()).actualLat,
                                                    reservation.routePoints.get(tvOK.getId()).actualLon,
                                                    reservation.routePoints.get(tvOK.getId()).actualTime,
                                                    reservation.routePoints.get(tvOK.getId()).actualStartTime,
                                                    reservation.routePoints.get(tvOK.getId()).actualBrief);

                                            updateLocalDB(reservation, tvOK.getId());

                                            tv.post(new Runnable() {
                                                public void run() {
                                                    setTitle(reservation.area + " (" +
                                                            countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                                    tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListRed) :
                                                            getResources().getColor(R.color.apeCustomerListRed_Day));
                                                }
                                            });

                                            // Recomputes this destination, which is the group the
                                            // table belongs to.
                                            String newState = checkSchoolState(groupPosition);


                                            if (newState.equals("1")) {
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                                return;
                                            } else if (newState.equals("-1")) {
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                            }
                                        }
                                    }
                                });

                                //Click Action
                                tvOK.setOnClickListener(new View.OnClickListener() {
                                    // Pickup from the destination's table. A point already in
                                    // state 3 is ignored, so its startKms is not reset. Otherwise
                                    // it follows the pickup steps, takes the destination's arrival
                                    // time, and the next point opens once the destination
                                    // resolves.
                                    @Override public void onClick (View v) {

                                        RoutePoint r = reservation.routePoints.get(tvOK.getId());
                                        if (!r.pointState.equals("3")) {
                                            log.debug("{ " + r.id + " " + r.pointState + " } Noudettu koulusta");

                                            reservation.routePoints.get(tvOK.getId()).actualBrief = "Noudettu";
                                            reservation.routePoints.get(tvOK.getId()).pointState = "3";
                                            reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat.format(new Date());

                                            reservation.routePoints.get(tvOK.getId()).startKms = ApeLocationService.totalDistance;
                                            reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints.get(groupPosition).actualTime;
                                            reservation.routePoints.get(tvOK.getId()).actualLat = String.valueOf(ApeLocationService.latitude);
                                            reservation.routePoints.get(tvOK.getId()).actualLon = String.valueOf(ApeLocationService.longitude);

                                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(reservation.routePoints.get(tvOK.getId()).id,
                                                    reservation.routePoints.get(tvOK.getId()).pointState,
                                                    reservation.routePoints.get(tvOK.getId()).actualLat,
                                                    reservation.routePoints.get(tvOK.getId()).actualLon,
                                                    reservation.routePoints.get(tvOK.getId()).actualTime,
                                                    reservation.routePoints.get(tvOK.getId()).actualStartTime,
                                                    reservation.routePoints.get(tvOK.getId()).actualBrief);

                                            updateLocalDB(reservation, tvOK.getId());

                                            tv.post(new Runnable() {
                                                public void run() {
                                                    tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListBlue) :
                                                            getResources().getColor(R.color.apeCustomerListBlue_Day));
                                                    setTitle(reservation.area + " (" +
                                                            countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                                }
                                            });

                                            String newState = checkSchoolState(groupPosition);


                                            if (newState.equals("1")) {
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                                return;
                                            } else if (newState.equals("-1")) {
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                            }

                                        }
                                    }
                                });
                            }

                            // Students are dropped off at this point.
                            else if (reservation.routePoints.get(groupPosition).routePointType == 1) {
                                // Drops every point heading here that is still in state 3, each
                                // with its own totalKms, report, local write and title update. The
                                // next point opens only if the destination becomes 1.
                                exportAllButton.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick (View v) {

                                        for (int i = 0; i < reservation.routePoints.size(); i++) {
                                            if (reservation.routePoints.get(i).destinationExportId.equals(reservation.routePoints.get(groupPosition).exportId)) {
                                                if (reservation.routePoints.get(i).pointState.equals("3")) {
                                                    RoutePoint r = reservation.routePoints.get(i);

                                                    log.debug("{ " + r.id + " " + r.pointState + " } Purku kouluun");

                                                    reservation.routePoints.get(i).actualBrief = "OK";
                                                    reservation.routePoints.get(i).pointState = "1";
                                                    reservation.routePoints.get(i).actualStopTime = origFormat.format(new Date());

                                                    reservation.routePoints.get(i).actualLat = String.valueOf(ApeLocationService.latitude);
                                                    reservation.routePoints.get(i).actualLon = String.valueOf(ApeLocationService.longitude);

                                                    // totalKms = totalDistance - startKms. startKms was recorded when purku was initiated.
                                                    reservation.routePoints.get(i).totalKms = ApeLocationService.totalDistance - reservation.routePoints.get(i).startKms;

                                                    AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStop(reservation.routePoints.get(i).id,
                                                            reservation.routePoints.get(i).pointState,
                                                            reservation.routePoints.get(i).actualLat,
                                                            reservation.routePoints.get(i).actualLon,
                                                            reservation.routePoints.get(i).actualStopTime,
                                                            String.valueOf(reservation.routePoints.get(i).totalKms),
                                                            reservation.routePoints.get(i).actualBrief);

                                                    updateLocalDB(reservation, i);

                                                    setTitle(reservation.area + " (" +
                                                            countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                                }
                                            }
                                        }

                                        String newState = checkSchoolState(groupPosition);

                                        if (newState.equals("1")) {
                                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        }
                                    }
                                });


                                // Calling checkSchoolState while binding can send and store a new
                                // destination state as a side effect of drawing. Export-all is
                                // visible only when the destination is not yet 1, someone is on
                                // board for it, and the driver is in the area.
                                if (!reservation.routePoints.get(groupPosition).pointState.equals("1")) {
                                    if (!checkSchoolState(groupPosition).equals("1") &&
                                            exportAllEnabled(reservation.routePoints.get(groupPosition)) &&
                                            reservation.routePoints.get(groupPosition).inPOI) {
                                        exportAllButton.setVisibility(View.VISIBLE);
                                    } else {
                                        exportAllButton.setVisibility(View.GONE);
                                    }

                                    // Single drop-off from the table: the point becomes 1 with its
                                    // totalKms, the destination is recomputed, and the next point
                                    // opens on 1 before the local write and the recolor.
                                    tvOK.setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick (View v) {

                                            RoutePoint r = reservation.routePoints.get(tvOK.getId());

                                            log.debug("{ " + r.id + " " + r.pointState + " } Purku kouluun");

                                            reservation.routePoints.get(tvOK.getId()).actualBrief = "OK";
                                            reservation.routePoints.get(tvOK.getId()).pointState = "1";
                                            reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat.format(new Date());

                                            reservation.routePoints.get(tvOK.getId()).actualLat = String.valueOf(ApeLocationService.latitude);
                                            reservation.routePoints.get(tvOK.getId()).actualLon = String.valueOf(ApeLocationService.longitude);

                                            // totalKms = totalDistance - startKms. startKms was recorded when purku was initiated.
                                            reservation.routePoints.get(tvOK.getId()).totalKms = ApeLocationService.totalDistance - reservation.routePoints.get(tvOK.getId()).startKms;

                                            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStop(reservation.routePoints.get(tvOK.getId()).id,
                                                    reservation.routePoints.get(tvOK.getId()).pointState,
                                                    reservation.routePoints.get(tvOK.getId()).actualLat,
                                                    reservation.routePoints.get(tvOK.getId()).actualLon,
                                                    reservation.routePoints.get(tvOK.getId()).actualStopTime,
                                                    String.valueOf(reservation.routePoints.get(tvOK.getId()).totalKms),
                                                    reservation.routePoints.get(tvOK.getId()).actualBrief);

                                            String newState = checkSchoolState(groupPosition);

                                            if (newState.equals("1")) {
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                            }

                                            updateLocalDB(reservation, tvOK.getId());
                                            tv.post(new Runnable() {
                                                public void run() {
                                                    tv.setBackgroundColor(ApeUtil.getTheme() == 1 ? getResources().getColor(R.color.apeCustomerListGreen) :
                                                            getResources().getColor(R.color.apeCustomerListGreen_Day));
                                                    tvOK.setVisibility(View.GONE);
                                                    setTitle(reservation.area + " (" +
                                                            countCustomersInCar(reservation.routePoints) + " kyydissä)");
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            // Action buttons are shown only while driving.
                            if (driving) {
                                // Type 0 destinations offer both Ei OK and OK. Type 1 destinations
                                // offer OK only for points currently on board.
                                if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                    newline.addView(noTV);
                                    newline.addView(tvOK);
                                } else if (reservation.routePoints.get(groupPosition).routePointType == 1 &&
                                        reservation.routePoints.get(k).pointState.equals("3")) {
                                    newline.addView(tvOK);
                                }
                            }

                            // The row is added in every case, so the table lists points even when
                            // they have no buttons.
                            table.addView(newline);
                        }
                    }
                    // Checked whenever a destination panel is drawn. A finished driving list shows
                    // its closing dialog here.
                    listReady();
                }
            } catch (Exception e) {
                // Any failure is logged under the apeerror tag, and the partly built panel is
                // still returned.
                Log.e("apeerror", e.getMessage());
            }

            return retval;
        }

    }

}
