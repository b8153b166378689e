/*
 * Shows the vehicle's pending reservations as an expandable list and starts a metered or contract
 * drive from the one the driver picks. Rows come from two sources merged in due-date order:
 * database rows in vehicle_reservations, and XML order files that the digest handler registered in
 * onCreate writes to disk. The adapter's loadData builds the list. The refresh runnable set in the
 * adapter constructor reloads it when a comm handler removes, releases or adds orders. Starting a
 * drive checks for an unfinished trip, ends a running driver break, writes the new state locally
 * and to the server, then opens MeterActivity; in change-reservation mode the chosen reservation
 * is returned as the activity result instead.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.android.volley.VolleyError;

import fi.dallatra.ape.Alv;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MapsActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.ShiftApiService;
import fi.dallatra.ape.SignActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openapitools.client.api.DriverShiftApi;
import org.openapitools.client.model.DriverShiftBreak;
import org.openapitools.client.model.DriverShiftTravelCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most behaviour is chosen by intent extras read in onCreate and in the adapter: beginningTrip,
 * meterActions, meterdrive, changeReservation, hideButtonRow, passengers and reservationId.
 */
public class ReservationListActivity extends BaseActivity {


    /**
     * The expand listener keeps at most one group of this list open at a time.
     */
    private ExpandableListView listview;
    private SQLiteDatabase db;
    /**
     * Holds -1 until the first group is expanded. After that it holds the position of the open
     * group, so the expand listener knows which group to collapse.
     */
    private int lastExpandedPosition = -1;
    /**
     * Stays null until the adapter constructor assigns it. The comm handlers check for null before
     * posting it, so messages that arrive before the list exists only touch the files.
     */
    private Runnable refresh;
    /**
     * Not cancelable, so the driver cannot dismiss it while a release request is pending. It is
     * shown when a release is confirmed and dismissed by the order-release handler that each child
     * view installs.
     */
    private Dialog progressDialog;
    /**
     * When true, each child view hides the going-to-customer, at-customer, start, route and
     * navigation buttons, so the list only shows details.
     */
    private boolean meterActions = false;
    private final String TAG = "ReservationList";
    /**
     * Returned when the driver presses the "not from list" button in change-reservation mode. Its
     * value 1 differs from RESULT_OK (-1), which changeReservation uses, so the caller can tell a
     * new unlisted drive from a picked reservation.
     */
    private static final int RESULT_NEW_RESERVATION = 0x1;
    /**
     * Set from the beginningTrip extra. When true, group rows show the choose buttons, child rows
     * hide their start controls, and the not-from-list button is shown.
     */
    private boolean beginTrip = false;
    private Logger log = LogManager.getLogger("ReservationListActivity");

    public ReservationListActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the globals first because the database, the comm map and the configuration
        // read below all come from AppGlobals.
        AppGlobals.initialize(this);
        setContentView(R.layout.activity_reservation_list);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Must be set before the adapter is created, since the adapter constructor runs loadData,
        // which queries this database.
        db = AppGlobals.Database.getDatabase();

        // Both handlers are installed on every comm before the adapter exists. They post refresh
        // only once it is non-null, so the order of these calls and the adapter creation is safe
        // either way.
        setOrderRemoveHandler();
        setOrderDigestHandler();

        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);

        // These flags are read before the adapter is attached because getGroupView and
        // getChildView consult them each time a row is bound.
        beginTrip = getIntent().getBooleanExtra("beginningTrip", false);
        meterActions = getIntent().getBooleanExtra("meterActions", false);

        listview = findViewById(R.id.reservation_listview);
        listview.setAdapter(new ReservationListAdapter(this));
        // Collapses the previously open group before recording the new one. Expanding group 3
        // while group 1 is open collapses 1 and stores 3. Expanding 3 again does not collapse it.
        listview.setOnGroupExpandListener(groupPosition -> {
            if ((lastExpandedPosition != -1)
                    && (groupPosition != lastExpandedPosition)) {
                listview.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;
            Log.wtf("tokens", "group expanded");
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden
        // outside begin-trip mode.
        Button cameraButton = findViewById(R.id.reservationlist_notfromlist_button);
        if(!beginTrip){
            cameraButton.setVisibility(View.INVISIBLE);
        }else {
            cameraButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaves the screen without sending travels, unlike close, which posts them first.
        finish();
        return true;
    }

    /**
     * Palauttaa ruudulla näytettävien, paikallisesti tallennettujen ajojen määrän
     *
     * @return tarjolla olevien ajojen määrä
     */
    public static int getReservationsListCount() {
        // The count is the number of stored order files plus the number of matching database rows.
        // With 2 files and 3 rows it returns 5.
        int result = 0;
        Cursor sqlResultSet = null;

        try {
            //Katsotaan ensin levylle tallennetut ajot
            result = AppGlobals.AFS.storageListFiles("order_").length;

            // The database is fetched here because this static method cannot use the activity's db
            // field.
            SQLiteDatabase db = AppGlobals.Database.getDatabase();

            // Both queries keep rows for this car with state below 2 that are not in
            // completed_reservations, and drop export ids beginning with dispatch. loadData
            // applies the same filters except the dispatch one. The first query also limits rows
            // to today's start date.
            if (AppGlobals.Conf.optBoolean("drivingListTodayOnly")) {
                sqlResultSet = db.rawQuery("SELECT COUNT(*) AS lkm FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations) AND DATE(reservations_starttime)=? AND reservations_export_system_id NOT LIKE ?", new String[]{AppGlobals.Conf.getString("carReg"), ApeFormat.sqlDateFormat().format(new Date()), "dispatch%"});
            } else {
                sqlResultSet = db.rawQuery("SELECT COUNT(*) AS lkm FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations) AND reservations_export_system_id NOT LIKE ?", new String[]{AppGlobals.Conf.getString("carReg"), "dispatch%"});
            }
            // COUNT(*) always yields exactly one row, so moveToFirst lands on it and column 0
            // holds the count.
            sqlResultSet.moveToFirst();
            result += sqlResultSet.getInt(0);
            sqlResultSet.close();
        } catch (Exception e) {
            // Any failure, for example a missing carReg setting or a query error, is logged and
            // the count gathered so far is returned. If the files give 4 and the query throws, the
            // result is 4.
            Log.e("RLA", "Vituiks meni", e);
        }
        return result;
    }

    /**
     * Takes a View so it can serve as a click handler. It does nothing when an unfinished trip
     * exists, because UnfinishedTripNotFound then shows its own dialog and returns false.
     */
    public void beginTripNotFromList(View v) {
        Intent i;

        if (UnfinishedTripNotFound()) {
            // In change-reservation mode no reservation is attached. The caller only receives
            // RESULT_NEW_RESERVATION and must handle an unlisted drive itself.
            if (getIntent().getBooleanExtra("changeReservation", false)) {
                setResult(RESULT_NEW_RESERVATION);
                finish();
            } else {
                // Lopetetaan kuljettajan tauko, jos se on käynnissä
                endShiftBreakIfGoing();
                i = new Intent(getApplicationContext(), MeterActivity.class);

                // A meter drive goes straight to MeterActivity with the passenger count from the
                // launching intent. Any other drive first asks for a contract price, with no
                // reservation attached.
                if (getIntent().getBooleanExtra("meterdrive", false)) {
                    i.putExtra("passengers", getIntent().getIntExtra("passengers", 0));
                    startActivity(i);
                    finish();
                } else {
                    startContractDriveWithPriceDialog(null);
                }
            }
        }
    }

    /**
     * Also used from each group's contract button with that reservation. A null reservation means
     * the drive is not tied to any listed order, so no id or reservation extra is sent.
     */
    private void startContractDriveWithPriceDialog(Reservation reservation) {
        // Lopetetaan kuljettajan tauko, jos se on käynnissä
        endShiftBreakIfGoing();

        Dialog contractEntry = new Dialog(this);
        contractEntry.setContentView(R.layout.dialog_contract_price);
        contractEntry.setTitle(R.string.dialog_contract_title);
        final GridView grid = contractEntry.findViewById(R.id.contractPriceGrid);
        final EditText fixedPriceEntry = contractEntry.findViewById(R.id.contractPriceField);
        final RadioButton defaultVatRB = contractEntry.findViewById(R.id.contractDefaultTaxRadio);
        final RadioButton increasedVatRB = contractEntry.findViewById(R.id.contractIncreasedTaxRadio);
        final Button okButton = contractEntry.findViewById(R.id.contractPriceOkButton);
        final Button cancelButton = contractEntry.findViewById(R.id.contractPriceCancelButton);
        defaultVatRB.setText(String.valueOf(Alv.getAlv1()));
        increasedVatRB.setText(String.valueOf(Alv.getAlv2()));
        final List<Integer> prices = new ArrayList<>();

        // Builds the quick-pick prices 0, 10, … 190, which is 20 values. With 5 columns the grid
        // has 4 rows.
        for (int price = 0; price <= 190; price = price + 10) {
            prices.add(price);
        }
        grid.setAdapter(new ArrayAdapter<>(this, R.layout.grid_layout, prices));
        grid.setNumColumns(5);
        // Tapping a cell copies its whole-number price into the entry field, where it can still be
        // edited before OK.
        grid.setOnItemClickListener((parent, view, position, id) ->
                fixedPriceEntry.setText(String.format(Locale.getDefault(), prices.get(position).toString())));


        cancelButton.setOnClickListener(view -> {
            contractEntry.cancel();
        });

        okButton.setOnClickListener(view -> {
            try {
                // Accepts any text that Float.parseFloat reads and that is not negative, so "0"
                // and "12.5" pass. Text it cannot parse, such as "abc", throws and is caught below
                // with the same toast as an empty field.
                if (!fixedPriceEntry.getText().toString().trim().isEmpty()
                        && !(Float.parseFloat(fixedPriceEntry.getText().toString()) < 0)) {
                    // Lopetetaan kuljettajan tauko, jos se on käynnissä
                    endShiftBreakIfGoing();
                    Intent intent = new Intent(getApplicationContext(), MeterActivity.class);
                    // The default VAT radio maps to "nolla" or "perus" depending on
                    // Alv.isDefaultZeroAlv. Every other case, including neither radio checked,
                    // sends "korotettu".
                    if (defaultVatRB.isChecked()) {
                        if (Alv.isDefaultZeroAlv()) {
                            intent.putExtra("alv", "nolla");
                        } else {
                            intent.putExtra("alv", "perus");
                        }
                    } else {
                        intent.putExtra("alv", "korotettu");
                    }

                    intent.putExtra("contract", true);
                    // The price goes in as a Float object, so MeterActivity must read it as a
                    // float extra.
                    intent.putExtra("price", Float.valueOf(fixedPriceEntry.getText().toString()));
                    if (reservation != null) {
                        intent.putExtra("reservation", reservation);
                        intent.putExtra("id", reservation.id);
                    }
                    // The dialog is dismissed before finish so it is not left attached to the
                    // finishing activity.
                    contractEntry.dismiss();
                    startActivity(intent);
                    finish();
                    // Stops taking new orders only when the TDS global exists, after the meter
                    // screen has been started.
                    if (AppGlobals.TDS != null) {
                        AppGlobals.TDS.setAcceptingOrders(false);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.insert_fixed_sum, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.insert_fixed_sum, Toast.LENGTH_SHORT).show();
            }
        });

        contractEntry.show();
    }

    /**
     * Starts the drive for a reservation chosen from a group row in begin-trip mode. The contract
     * flag is the inverse of the meterdrive extra, and VAT is always "perus".
     */
    private void beginDriveFromParentButton(Reservation reservation) {
        String orderStr;

        if (UnfinishedTripNotFound()) {

            // Lopetetaan kuljettajan tauko, jos se on käynnissä
            endShiftBreakIfGoing();

            Intent i = new Intent(getApplicationContext(), MeterActivity.class);
            i.putExtra("id", reservation.id);
            i.putExtra("reservation", reservation);
            i.putExtra("price", reservation.contractPrice);
            i.putExtra("contract", !getIntent().getBooleanExtra("meterdrive", false));
            i.putExtra("alv", "perus");
            i.putExtra("passengers", getIntent().getIntExtra("passengers", 0));
            // An empty exportSystemId marks a reservation loaded from an order file. Those get
            // state 5 in their XML and on the server; database reservations get state 1 in both
            // places.
            if (reservation.exportSystemId.isEmpty()) {
                try {
                    // The file name is built as order_<id>_<apecomm>.sto, the same form the digest
                    // handler deletes and rewrites.
                    Document doc = AppGlobals.AFS.storageOpenXmlFile("order_" + reservation.id + "_" + reservation.apecomm + ".sto");

                    doc.getElementsByTagName("STATE").item(0).setTextContent("5");

                    // The server is told before the file is saved. If opening, sending or saving
                    // throws, the error is only logged and the drive still starts below.
                    Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendOrderStateInfoToServer(reservation.id, "5");
                    AppGlobals.AFS.storageSaveFile("order_", reservation.id, doc, Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).getCommName());

                    log.info("Order " + reservation.id + " started.");
                } catch (Exception e) {
                    log.error("Error starting order", e);
                }
            } else {
                orderStr = "UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?";
                Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendReservationStateInfoToServer(reservation.exportSystemId, "1");
                db.execSQL(orderStr, new Object[]{reservation.exportSystemId, reservation.apecomm});
            }
            // CLEAR_TOP removes any activities above an existing MeterActivity instead of stacking
            // a second one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
    /**
     * Reads the static break flag shared with MainActivity. Each start path calls this before
     * opening the meter, so a drive never begins while a break is still recorded as running.
     */
    private void endShiftBreakIfGoing() {
        if(MainActivity.driverOnBreak){
            log.info("Detected that driver is on break, ending it.");
            endShiftBreak();
        }else{
            log.info("Driver not on break");
        }
    }

    /**
     * Sends the session's current break with an end time set to now. The flag, the session's break
     * and the break timer are only cleared in the success callback. A failure callback leaves
     * driverOnBreak true.
     */
    public  void endShiftBreak(){
        try {
            // A null JWT model, a missing apecomm0 comm or a missing shift break throws here or
            // below and ends in the catch, which logs it without changing the break flag.
            DallatraVehicleJwtModel dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
            ApeComm.SessionInfo sInf = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
            DriverShiftApi driverShiftApi = new DriverShiftApi();
            driverShiftApi.setBasePath("https://shift-api.example");
            driverShiftApi.addHeader("api_key",Objects.requireNonNull(dallatraVehicleJwtModel).getJwt().toString());
            DriverShiftBreak driverShiftBreak = sInf.shiftBreak;
            // Mutates the DriverShiftBreak held in the session. Its end time stays set even if the
            // post then fails.
            driverShiftBreak.setEndDatetime(new Date());
            driverShiftApi.driverShiftBreakPost(driverShiftBreak, driverShiftBreak1-> {
                Log.i("DriverShift","Driver Shift Break Successfully ended ID : " + driverShiftBreak1.getBreakId());
                sInf.shiftBreak = null;
                MainActivity.driverOnBreak = false;
                // Cancels and purges the shared timer so no further ticks arrive. The seconds
                // counter is reset on the UI thread, the thread where this activity's views are
                // updated.
                if(MainActivity.breakTimer!=null){
                    MainActivity.breakTimer.cancel();
                    MainActivity.breakTimer.purge();
                    runOnUiThread(()->{MainActivity.breakTimeInSeconds = 0;});

                }
            }, throwable -> {
                Log.i("DriverShift","Driver Shift Break end Failed : " + throwable.toString());
                MainActivity.driverOnBreak = true;
            });

        }catch(Exception e){
            log.error("ShiftBreak Call error",e);
        }
    }
    /**
     * Starts the drive for a reservation from a child row. A contract price above zero or a
     * list-type reservation goes straight to MeterActivity as a contract. Any other reservation
     * opens ChooseMeterContractActivity so the driver can choose.
     */
    private void beginDriveFromChildButton(Reservation reservation) {
        Intent i;
        String orderStr;

        if (UnfinishedTripNotFound()) {
            // Lopetetaan kuljettajan tauko, jos se on käynnissä
            endShiftBreakIfGoing();
            if ((reservation.contractPrice > 0) || reservation.listType) {
                i = new Intent(getApplicationContext(), MeterActivity.class);
                i.putExtra("id", reservation.id);
                i.putExtra("reservation", reservation);
                i.putExtra("price", reservation.contractPrice);
                i.putExtra("contract", true);
                i.putExtra("alv", "perus");
                if (reservation.exportSystemId.isEmpty()) {
                    try {
                        Document doc = AppGlobals.AFS.storageOpenXmlFile("order_" + reservation.id + "_" + reservation.apecomm + ".sto");

                        // Limo orders are written with state 7 and the rest with state 5, both in
                        // the stored XML and on the server. The group-row highlight treats both as
                        // started.
                        if (reservation.limoDrive) {
                            doc.getElementsByTagName("STATE").item(0).setTextContent("7");
                            Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendOrderStateInfoToServer(reservation.id, "7");
                        } else {
                            doc.getElementsByTagName("STATE").item(0).setTextContent("5");
                            Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendOrderStateInfoToServer(reservation.id, "5");
                        }

                        // Saved under the reservation's comm name, which loadData took from
                        // _APECOMM or defaulted to apecomm0.
                        AppGlobals.AFS.storageSaveFile("order_", reservation.id, doc, reservation.apecomm);

                        log.info("Order " + reservation.id + " started.");
                    } catch (Exception e) {
                        log.error("Error starting order", e);
                    }
                } else {
                    // Database reservations are marked with state 1 for this export id and comm.
                    // The list query keeps them, since it only drops states of 2 or more.
                    orderStr = "UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?";
                    Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendReservationStateInfoToServer(reservation.exportSystemId, "1");
                    db.execSQL(orderStr, new Object[]{reservation.exportSystemId, reservation.apecomm});
                }
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // This branch carries only the reservation. Price, VAT and the state update are
                // left to the chooser screen.
                i = new Intent(getApplicationContext(), ChooseMeterContractActivity.class);
                i.putExtra("reservation", reservation);
            }
            startActivity(i);
            finish();
        }
    }

    /**
     * Adds one two-cell row: a right-aligned label padded 10 px on its right, then a value with
     * weight 1 that takes the remaining width. Theme 1 selects the bright colour pair; any other
     * theme selects the day pair.
     */
    private void addTableRow(String label, String value, TableLayout layout) {
        TextView tv;
        TableRow row = new TableRow(this);

        tv = new TextView(this);
        tv.setText(label);
        tv.setGravity(Gravity.END);
        tv.setPadding(0, 0, 10, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
        if (ApeUtil.getTheme() == 1){
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.apeTextBright));
        } else{
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.apeTextBright_Day));
        }
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(value);
        tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        if (ApeUtil.getTheme() == 1){
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.apeTextDarker));
        } else{
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.apeTextDarker_Day));
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
        // Only the phone row gets tappable links, matched on its exact label text.
        if (label.equals("Puh:")) {
            Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
        }
        row.addView(tv);
        layout.addView(row);
    }

    /**
     * All three branches do the same thing: set the reservation's state locally and on the server
     * (1 for database reservations, 5 for file orders), return the reservation with RESULT_OK and
     * close. They differ only in what is logged.
     */
    private void changeReservation(Reservation r) {
        // The reservationId extra is the reservation the caller had before. It is compared with
        // the chosen id, and both cases return the chosen reservation.
        String requestedReservationId = getIntent().getStringExtra("reservationId");
        if (requestedReservationId != null) {
            if (!Objects.equals(getIntent().getStringExtra("reservationId"), r.id)) {
                // Reservaatiot eri, pitää vaihtaa toiseen
                log.debug("Reservation changed " + requestedReservationId + " -> " + r.id);
                Intent intent = new Intent();
                intent.putExtra("reservation", r);

                updateChosenState(r);
                setResult(RESULT_OK, intent);
            } else {
                // Sama reservaatio kuin aiemmin, eli päivitetään vain tiedot
                log.debug("Same reservation chosen, updating info");
                Intent intent = new Intent();
                intent.putExtra("reservation", r);

                updateChosenState(r);
                setResult(RESULT_OK, intent);
            }
        } else {
            log.debug("Reservation changed to " + r.id);
            Intent intent = new Intent();
            intent.putExtra("reservation", r);

            updateChosenState(r);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Writes the same state change as the begin-drive methods. File orders get state 5 and
     * database rows get state 1. A failure in the file path is logged. An exception in the
     * database path is not caught here and reaches the caller.
     */
    private void updateChosenState(Reservation r) {
        if (r.exportSystemId.isEmpty()) {
            try {
                Document doc = AppGlobals.AFS.storageOpenXmlFile("order_" + r.id + "_" + r.apecomm + ".sto");
                doc.getElementsByTagName("STATE").item(0).setTextContent("5");
                Objects.requireNonNull(AppGlobals.Comm.get(r.apecomm)).sendOrderStateInfoToServer(r.id, "5");
                AppGlobals.AFS.storageSaveFile("order_", r.id, doc, r.apecomm);
            } catch (Exception e) {
                log.error("Error changing order", e);
            }
        } else {
            String orderStr = "UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?";
            Objects.requireNonNull(AppGlobals.Comm.get(r.apecomm)).sendReservationStateInfoToServer(r.exportSystemId, "1");
            db.execSQL(orderStr, new Object[]{r.exportSystemId, r.apecomm});
        }
    }

    /**
     * Travels are posted without waiting for the reply. The activity finishes at once, and the
     * outcome is only logged.
     */
    public void close(View v) {
        sendTravels();
        finish();
    }

    private void sendTravels() {
        final ShiftApiService apiService = new ShiftApiService();
        final DallatraVehicleJwtModel dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
        // The shift session is taken from the apecomm0 comm only, whichever comm the listed orders
        // came from. A missing comm throws before anything is posted.
        final ApeComm.SessionInfo sInf = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
        apiService.postTravel(
                new ShiftApiService.PostTravelCallBack() {
                    @Override
                    public void onSuccess(DriverShiftTravelCollection response) {
                        log.info("Sent succesfully travels to shift");
                    }
                    @Override
                    public void onError(VolleyError error) {
                        log.error("Error sending travels to shift: " + error.getMessage());
                    }
                    @Override
                    public void onError(Exception exception) {
                        log.error("Error sending travels to shift: " + exception.getMessage());
                    }
                },
                dallatraVehicleJwtModel,
                sInf.driverShiftSession.getId()
        );
    }

    /**
     * Each comm gets its own handler that captures that comm, so the file name uses the comm that
     * reported the removal.
     */
    private void setOrderRemoveHandler() {
        for (final ApeComm comm : AppGlobals.Comm.values()) {
            comm.setOrderRemoveHandler(new IApeCommHandler() {

                @Override
                public void handleOrderRemove(String id) {
                    // Only a stored file is deleted and announced in the mailbox. Refresh is
                    // posted in both cases, so the list is redrawn even when nothing was removed.
                    if (AppGlobals.AFS.storageFileExists("order_", id, comm.getCommName())) {
                        AppGlobals.AFS.storageDeleteFile("order_", id, comm.getCommName());

                        AppGlobals.Mailbox.createMessage("Tilaus " + id + " poistettu ajolistalta.");
                    } else {
                        log.debug("Order " + id + " couldn't be removed. The order was not found on this device.");
                    }

                    if (refresh != null) {
                        runOnUiThread(refresh);
                    }
                }
            });
        }
    }

    /**
     * For each ORDER in a received digest file, the handler builds a standalone document, adds the
     * elements loadData expects (_APE_DISCOUNT, _APECOMM, DRIVER_INFO) and replaces any stored
     * copy of that order for this comm.
     */
    private void setOrderDigestHandler() {
        for (final ApeComm comm : AppGlobals.Comm.values()) {
            comm.setOrdersDigestHandler(new IApeCommHandler() {

                @Override
                public void handleGetOrdersDigest(String filename) {
                    int cnt = 0;

                    try {
                        Log.d(TAG, "HANDLING RESERVATIONLIST ORDER DIGEST");
                        // One builder is created per digest and reused to make a fresh empty
                        // document for each order.
                        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                        Document currentDoc = AppGlobals.AFS.readXmlDocument(filename);
                        NodeList orderNodes = currentDoc.getElementsByTagName("ORDER");

                        for (int i = 0; i < orderNodes.getLength(); i++) {
                            Document doc = docBuilder.newDocument();
                            // Each ORDER is deep-cloned and adopted into its own document, so it
                            // becomes the root of a separate file and the digest document is left
                            // unchanged.
                            Node copy = orderNodes.item(i).cloneNode(true);
                            doc.appendChild(doc.adoptNode(copy));

                            Log.d(TAG, "Handling order: " + doc.getElementsByTagName("ID").item(0).getTextContent());

                            Element el = doc.createElement("_APE_DISCOUNT");
                            // Every order gets the current meterDiscount setting as text. loadData
                            // parses it back as a float for the reservation's discount.
                            el.setTextContent(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
                            doc.getDocumentElement().appendChild(el);

                            // Records which comm delivered the order. loadData falls back to
                            // apecomm0 only for files that lack this element.
                            el = doc.createElement("_APECOMM");
                            el.setTextContent(comm.getCommName());
                            doc.getDocumentElement().appendChild(el);

                            // An order without DRIVERS_INFO gets an empty DRIVER_INFO. ID is
                            // required: if it is missing, the exception reaches the outer catch
                            // and the remaining orders in this digest are not processed.
                            Node n = doc.getDocumentElement().getElementsByTagName("DRIVERS_INFO").item(0);
                            el = doc.createElement("DRIVER_INFO");
                            el.setTextContent(n == null ? "" : n.getTextContent());
                            doc.getDocumentElement().appendChild(el);

                            // Deletes the stored file whose name matches order_<ID>_<comm>.sto, so
                            // an updated order replaces the old copy instead of being skipped.
                            String[] flist = AppGlobals.AFS.storageListFiles("order_");
                            for (String f : flist) {
                                Log.d(TAG, f);
                                if (f.equals("order_" + doc.getElementsByTagName("ID").item(0).getTextContent() + "_" + comm.getCommName() + ".sto")) {
                                    AppGlobals.AFS.deleteFile(f);
                                    Log.d(TAG, "Deleting order " + f + " from disk");
                                }
                            }

                            // Skips the order if a file for it still exists after the deletion
                            // above. Such orders are not counted.
                            if (AppGlobals.AFS.storageFileExists("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), comm.getCommName())) {
                                continue;
                            }

                            Log.d(TAG, "Saving order XML: " + doc.getXmlVersion());
                            AppGlobals.AFS.storageSaveFile("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), doc, comm.getCommName());
                            Log.d(TAG, "Saving order " + doc.getElementsByTagName("ID").item(0).getTextContent() + " to disk");
                            // Counts only orders actually written. Three new or updated orders in
                            // one digest give one mailbox message with the plural wording.
                            cnt++;
                        }

                        if (cnt > 0) {
                            log.info("Offline orders added: " + cnt);

                            if (cnt == 1) {
                                AppGlobals.Mailbox.createMessage(cnt + " tilaus lisätty/päivitetty.");
                            } else {
                                AppGlobals.Mailbox.createMessage(cnt + " tilausta lisätty/päivitetty.");
                            }
                        }

                        // Refresh is posted after the digest, even when no order was saved.
                        if (refresh != null) {
                            runOnUiThread(refresh);
                        }
                    } catch (Exception e) {
                        // An exception stops the loop at that order. Files saved earlier in the
                        // same digest stay on disk, but no count message or refresh is produced.
                        log.error("ordersDigest " + e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Returns true when no unfinished trip is stored, so callers may continue. Otherwise it shows
     * a dialog whose confirm action ends any break and reopens MeterActivity with no extras, and
     * it returns false so the caller starts nothing.
     */
    private boolean UnfinishedTripNotFound() {
        if (AppGlobals.AFS.unfinishedTripFound()) {
            String title = getString(R.string.unfinished_trip_found_title);
            String text = getString(R.string.unfinished_trip_found_message);

            ApeAndroid.showDialog2Input(title, text, this, (dialog, which) -> {
                // Lopetetaan kuljettajan tauko, jos se on käynnissä
                endShiftBreakIfGoing();
                startActivity(new Intent(ReservationListActivity.this, MeterActivity.class));
                finish();
            });
            return false;
        } else {
            return true;
        }
    }
    public boolean TimeInRange(String dueDate)
    {
        // The pattern matches origFormat in the adapter, the form the stored due dates are parsed
        // with.
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        // The config value is minutes before the due time and is negated so it can be added. With
        // the default 20 and a due time of 12:00, releaseLockedFrom becomes 11:40 and the method
        // returns true from 11:40 on, including any time after the due time. Text that does not
        // match the format returns false.
        int TDS_MIN = AppGlobals.Conf.optInt("DISABLE_BACK_TO_CIRCULATION_TIME", 20)*-1;

        Calendar releaseLockedFrom = Calendar.getInstance();
        try {
            releaseLockedFrom.setTime(Objects.requireNonNull(sdf.parse(dueDate)));
        } catch (ParseException e) {
            log.error(e);
            return false;
        }
        Calendar now = Calendar.getInstance();

        releaseLockedFrom.add(Calendar.MINUTE,TDS_MIN);
        return now.after(releaseLockedFrom);
    }
    /**
     * Each group is one reservation and has exactly one child. getGroup and getChild return the
     * same object; the child shows its details and action buttons.
     */
    public class ReservationListAdapter extends BaseExpandableListAdapter {

        private final Activity mActivity;
        /**
         * origFormat parses stored due dates and sdf renders them as day, month and time for the
         * rows. Both use the device locale.
         */
        private final SimpleDateFormat origFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault());
        private ArrayList<Reservation> reservations;

        /**
         * Loads data immediately, then assigns the outer refresh field, replacing any runnable
         * from an earlier adapter.
         */
        public ReservationListAdapter(Activity activity) {
            mActivity = activity;
            loadData();

            // Refresh reloads both sources, notifies the list and collapses every group. The old
            // child views may describe a different reservation at the same position.
            refresh = () -> {
                loadData();
                notifyDataSetChanged();
                for (int i = 0; i < getGroupCount(); i++) {
                    listview.collapseGroup(i);
                }
            };
        }

        /**
         * Rebuilds the reservation list from scratch: database rows first, then order files. Each
         * entry is inserted in due-date order.
         */
        public void loadData() {
            Document doc;
            String[] flist = AppGlobals.AFS.storageListFiles("order_");
            TextView noOrdersText = findViewById(R.id.reservationlist_noorders_text);

            // Cleared first so a message from an earlier load does not stay on screen.
            noOrdersText.setText("");
            reservations = new ArrayList<>();

            Cursor sqlSet = null;
            try {
                if (AppGlobals.Conf.optBoolean("drivingListTodayOnly")) {
                    sqlSet = db.rawQuery("SELECT * FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations) AND DATE(reservations_starttime)=?", new String[]{String.valueOf(AppGlobals.Conf.get("carReg")), ApeFormat.sqlDateFormat().format(new Date())});
                } else {
                    sqlSet = db.rawQuery("SELECT * FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations)", new String[]{String.valueOf(AppGlobals.Conf.get("carReg"))});
                }
            } catch (Exception e) {
                log.error("Error loading reservations", e);
                noOrdersText.setText(R.string.error_when_loading_orders);
            }

            // When the query failed, the method returns before any order file is read. The list
            // then stays empty and the error text remains shown.
            if (sqlSet == null) {
                log.error("No Data from database");
                return;
            }

            sqlSet.moveToFirst();

            while (!sqlSet.isAfterLast()) {
                // Only these reservation types are listed; rows of any other type are skipped.
                // Type 5 additionally sets ruokakuljetus.
                if (sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 1
                        || sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 5
                        || sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 6
                        || sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 11
                        || sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 12
                        || sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 15
                        || sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 16) {
                    Reservation reservation = new Reservation();
                    reservation.loadCursor(sqlSet);
                    reservation.ruokakuljetus = (sqlSet.getInt(sqlSet.getColumnIndexOrThrow("reservations_type")) == 5);

                    // Insertion sort on the due-date text. It follows time order while dates have
                    // the yyyy-MM-dd HH:mm:ss form. Because equal values move past existing ones,
                    // ties keep load order: with 10:00 and 11:00 listed, a new 10:00 is inserted
                    // at index 1.
                    int index = 0;
                    while (index < reservations.size() && (reservation.dueDate.compareTo(reservations.get(index).dueDate) >= 0)) {
                        index++;
                    }

                    reservations.add(index, reservation);
                }

                sqlSet.moveToNext();
            }
            sqlSet.close();

            // A file that lacks any of the elements read without a check (for example ID, DUEDATE,
            // SOPIMUS_HINTA, EXTRAFLAGS or VIP), or whose number fails to parse, throws and is
            // skipped with a log entry. The other files still load.
            for (String s : flist) {
                try {
                    Log.d(TAG, "Opening order: " + s);
                    doc = AppGlobals.AFS.storageOpenXmlFile(s);
                    Reservation reservation = new Reservation();
                    Node el = doc.getElementsByTagName("ID").item(0);

                    reservation.id = el.getTextContent();
                    // An empty export id is what marks a file order. Every other method in this
                    // class uses it to choose the file path over the database path.
                    reservation.exportSystemId = "";
                    reservation.dueDate = doc.getElementsByTagName("DUEDATE").item(0).getTextContent();
                    reservation.area = doc.getElementsByTagName("ALUE").item(0).getTextContent();
                    reservation.address = doc.getElementsByTagName("OSOITE").item(0).getTextContent();
                    reservation.customerName = doc.getElementsByTagName("CUST_NAME").item(0).getTextContent();
                    reservation.customerPhone = doc.getElementsByTagName("CUST_PHONE").item(0).getTextContent();
                    reservation.customerCount = doc.getElementsByTagName("CUSTOMERCOUNT").item(0).getTextContent();
                    reservation.info = doc.getElementsByTagName("SELITE").item(0).getTextContent();
                    reservation.driver_info = doc.getElementsByTagName("DRIVER_INFO").item(0).getTextContent();
                    reservation.customerId = doc.getElementsByTagName("CUST_ID").item(0).getTextContent();
                    reservation.contractPrice = Float.parseFloat(doc.getElementsByTagName("SOPIMUS_HINTA").item(0).getTextContent());
                    reservation.state = doc.getElementsByTagName("STATE").item(0).getTextContent();
                    // Billing is on unless LASKUTUS is exactly "0", so any other text, including
                    // an empty one, counts as billable.
                    reservation.billing = !doc.getElementsByTagName("LASKUTUS").item(0).getTextContent().equals("0");
                    reservation.selite = doc.getElementsByTagName("TUNNISTE").item(0).getTextContent();
                    reservation.discount = Float.parseFloat(doc.getElementsByTagName("_APE_DISCOUNT").item(0).getTextContent());
                    // File orders are never list type. Route and customer-list buttons, and their
                    // detail layout, only appear for database rows whose loadCursor sets listType.
                    reservation.listType = false;
                    reservation.preOrder = doc.getElementsByTagName("ENNAKKO").item(0).getTextContent().equals("1");
                    reservation.startLat = doc.getElementsByTagName("LAHTO_LATITUDE").item(0).getTextContent();
                    reservation.startLon = doc.getElementsByTagName("LAHTO_LONGITUDE").item(0).getTextContent();

                    if (doc.getElementsByTagName("KOHDE_LATITUDE").getLength() > 0) {
                        reservation.endLat = doc.getElementsByTagName("KOHDE_LATITUDE").item(0).getTextContent();
                    }

                    if (doc.getElementsByTagName("KOHDE_LONGITUDE").getLength() > 0) {
                        reservation.endLon = doc.getElementsByTagName("KOHDE_LONGITUDE").item(0).getTextContent();
                    }

                    if (doc.getElementsByTagName("_APECOMM").getLength() > 0) {
                        reservation.apecomm = doc.getElementsByTagName("_APECOMM").item(0).getTextContent();
                    } else {
                        reservation.apecomm = "apecomm0";
                    }

                    // A missing or empty COMPANY_REA gives zero, and the detail view only shows a
                    // discount row above zero.
                    if (doc.getElementsByTagName("COMPANY_REA").getLength() > 0 && !doc.getElementsByTagName("COMPANY_REA").item(0).getTextContent().isEmpty()) {
                        reservation.companyDiscount = Float.parseFloat(doc.getElementsByTagName("COMPANY_REA").item(0).getTextContent());
                    } else {
                        reservation.companyDiscount = 0;
                    }

                    reservation.extraFlags = Integer.parseInt(doc.getElementsByTagName("EXTRAFLAGS").item(0).getTextContent());
                    reservation.vip = Integer.parseInt(doc.getElementsByTagName("VIP").item(0).getTextContent());

                    // An unparsable FEETABLE_TAG becomes 0. When the element is absent, the field
                    // keeps whatever the new Reservation holds.
                    if (doc.getElementsByTagName("FEETABLE_TAG").getLength() > 0) {
                        try {
                            reservation.feetableTag = Integer.parseInt(doc.getElementsByTagName("FEETABLE_TAG").item(0).getTextContent());
                        } catch (Exception e) {
                            reservation.feetableTag = 0;
                        }
                    }

                    if(doc.getElementsByTagName("TOKENS").getLength() > 0){
                        // Splits on commas without trimming, so "Inva,TX" gives two tokens but
                        // "Inva, TX" gives "Inva" and " TX". The icon checks in getChildView
                        // compare exact text.
                        List<String> tokens = Arrays.asList(doc.getElementsByTagName("TOKENS").item(0).getTextContent().split(","));
                        reservation.tokens = new ArrayList<>(tokens);
                        Log.wtf("tokens", " " + reservation.tokens);
                    }

                    if (doc.getElementsByTagName("VAT_TYPE_ID").getLength() > 0) {
                        reservation.vat_type = Integer.parseInt(doc.getElementsByTagName("VAT_TYPE_ID").item(0).getTextContent());
                    } else {
                        // Orders without VAT_TYPE_ID get type 3.
                        reservation.vat_type = 3;
                    }

                    // Hourly limo flags set both limoDrive and limoHourly, and point-to-point ones
                    // set limoDrive only. Any other flag clears limoDrive, which selects state 5
                    // rather than 7 when the drive is started from a child row.
                    if(reservation.extraFlags == Reservation.LIMO_E_HOURLY || reservation.extraFlags == Reservation.LIMO_S_HOURLY || reservation.extraFlags == Reservation.LIMO_VITO_HOURLY){
                        reservation.limoDrive = true;
                        reservation.limoHourly = true;
                    }
                    else if(reservation.extraFlags == Reservation.LIMO_E_P2P || reservation.extraFlags == Reservation.LIMO_S_P2P || reservation.extraFlags == Reservation.LIMO_VITO_P2P){
                        reservation.limoDrive = true;
                        reservation.limoHourly = false;
                    }
                    else{
                        reservation.limoDrive = false;
                    }

                    int index = 0;
                    while (index < reservations.size() && (reservation.dueDate.compareTo(reservations.get(index).dueDate) >= 0)) {
                        index++;
                    }

                    reservations.add(index, reservation);
                } catch (Exception e) {
                    log.error("Error opening order: " + s, e);
                }
            }

            // The empty-list message appears only when both the database and the files gave
            // nothing.
            if(reservations.isEmpty()){
                noOrdersText.setText(R.string.ei_ajoja_varattuna);
            }
        }

        @Override
        public int getGroupCount() {
            return reservations.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return reservations.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return reservations.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * The theme picks the layout only when a new view is inflated. A recycled convertView
         * keeps the layout it was created with.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View v = convertView;

            int bgColor;
            Log.wtf("tokens", "GROUP VIEW STARTED");
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() ==1) {
                    v = inflater.inflate(R.layout.list_group_reservationlist, null);
                } else {
                    v = inflater.inflate(R.layout.list_group_reservationlist_day, null);
                }
            }
            // The contract button is shown and bound on every group in every mode.
            setStartContractVisible(v, reservations.get(groupPosition));

            // In begin-trip mode the choose button starts disabled. The driver must first tap
            // at-customer, which sends state 8 and enables choose. Every rebind of the row runs
            // this again and disables choose once more.
            if (beginTrip) {
                TextView chooseButton = v.findViewById(R.id.reservationlist_choose_button);
                TextView chooseCustomerTV = v.findViewById(R.id.reservationlist_choose_button_at_customer);
                chooseButton.setVisibility(View.VISIBLE);
                chooseCustomerTV.setVisibility(View.VISIBLE);
                chooseCustomerTV.setEnabled(true);


                chooseButton.setEnabled(false);

                // During a meter drive, reservations with a contract price and list-type
                // reservations cannot be chosen, so both choose controls are hidden.
                if (reservations.get(groupPosition).contractPrice > 0 && getIntent().getBooleanExtra("meterdrive", false)) {
                    chooseButton.setVisibility(View.GONE);
                    chooseCustomerTV.setVisibility(View.GONE);

                }

                if (reservations.get(groupPosition).listType && getIntent().getBooleanExtra("meterdrive", false)) {
                    chooseButton.setVisibility(View.GONE);
                    chooseCustomerTV.setVisibility(View.GONE);
                }

                // In change-reservation mode, choosing returns the reservation to the caller
                // through changeReservation instead of starting a drive. List-type entries cannot
                // be chosen here.
                if (getIntent().getBooleanExtra("changeReservation", false)) {
                    chooseButton.setText(getString(R.string.choose));

                    if (reservations.get(groupPosition).listType) {
                        chooseButton.setVisibility(View.GONE);
                        chooseCustomerTV.setVisibility(View.GONE);
                    }

                    chooseCustomerTV.setOnClickListener(v1 -> {
                        Objects.requireNonNull(AppGlobals.Comm.get(reservations.get(groupPosition).apecomm)).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "8");
                        chooseButton.setEnabled(true);
                        chooseCustomerTV.setEnabled(false);
                    });

                    setStartTripButtonClickListener(groupPosition, chooseButton);
                } else {

                    chooseCustomerTV.setOnClickListener(v12 -> {
                        Objects.requireNonNull(AppGlobals.Comm.get(reservations.get(groupPosition).apecomm)).sendOrderStateInfoToServer((reservations.get(groupPosition).id), "8");
                        chooseButton.setEnabled(true);
                        chooseCustomerTV.setEnabled(false);
                    });
                    chooseButton.setOnClickListener(v13 -> {
                        try {
                            // Parses the due date once, only to compare calendar days. A
                            // ParseException lands in the catch below, where nothing is started on
                            // this path.
                            final String orderDate = ApeFormat.dateFormat().format(Objects.requireNonNull(ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate)));
                            if (AppGlobals.Conf.optBoolean("orderStartTimeLimit")) {
                                Date dueTime = ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate);
                                if (dueTime != null) {
                                    long timeDifferenceSeconds = (new Date().getTime() - dueTime.getTime()) / 1000;
                                    // The seconds are now minus due time, so the window runs from
                                    // one hour before to two hours after. With a 12:00 due time,
                                    // 10:30 gives -5400 and is refused, while 13:59 gives 7140 and
                                    // is allowed.
                                    if (timeDifferenceSeconds >= -3600 && timeDifferenceSeconds <= 2 * 3600) {
                                        beginDriveFromParentButton(reservations.get(groupPosition));
                                    } else {
                                        runOnUiThread(() -> ApeAndroid.showDialogOk("Huom!", "Voit aloittaa ajon tuntia ennen tai kahta tuntia jälkeen tilauksen ajankohdan!", ReservationListActivity.this));
                                    }
                                } else {
                                    // On this path a due date that yields null is only logged, and
                                    // no drive starts.
                                    log.error("Failed to parse due date for reservation: " + reservations.get(groupPosition).dueDate);
                                }
                            } else if (!ApeFormat.dateFormat().format(new Date()).equals(orderDate)) {
                                ApeAndroid.showDialog2Input("Huom!", "Valittu tilaus ei ole aikataulutettu tälle päivälle! Oletko aivan varma, että haluat ajaa kyseisen tilauksen, joka on päivätty " + orderDate + "?", ReservationListActivity.this, (dialog, id) -> beginDriveFromParentButton(reservations.get(groupPosition)));
                            } else {
                                beginDriveFromParentButton(reservations.get(groupPosition));
                            }
                        } catch (ParseException pe) {
                            log.error(pe.getMessage());
                        }
                    });
                }
            }

            TextView header = v.findViewById(R.id.reservationlist_header);
            header.setText(reservations.get(groupPosition).area);
            TextView headerExtra = v.findViewById(R.id.reservationlist_header_extra);
            headerExtra.setText(reservations.get(groupPosition).address);
            TextView time = v.findViewById(R.id.reservationlist_time);

            // A due date that cannot be parsed leaves the time cell empty instead of stopping the
            // row from being drawn.
            try {
                time.setText(sdf.format(Objects.requireNonNull(origFormat.parse(reservations.get(groupPosition).dueDate))));
            } catch (ParseException e) {
                log.error("Error parsing date: " + reservations.get(groupPosition).dueDate, e);
                time.setText("");
            }

            // Expanded groups use the brighter background so the open reservation stands out, in
            // both themes.
            if (isExpanded) {
                if(ApeUtil.getTheme() == 1) {
                    bgColor = R.color.apeLVItemBackgroundBright;
                } else {
                    bgColor = R.color.apeLVItemBackgroundBright_Day;
                }
            } else {
                if(ApeUtil.getTheme() ==1) {
                    bgColor = R.color.apeLVItemBackground;
                } else {
                    bgColor = R.color.apeLVItemBackground_Day;
                }
            }

            v.setBackgroundColor(ContextCompat.getColor(mActivity, bgColor));

            // Overrides the theme background with a fixed highlight for reservations this screen
            // has already moved on. File orders in state 5, 7 or 8 and database rows in state 1
            // are exactly the states written by the start, going-to and at-customer actions.
            if (reservations.get(groupPosition).exportSystemId.isEmpty() && (reservations.get(groupPosition).state.equals("5") || reservations.get(groupPosition).state.equals("8") || reservations.get(groupPosition).state.equals("7"))) {
                v.setBackgroundColor(Color.parseColor("#33ff0000"));
            }

            if (!reservations.get(groupPosition).exportSystemId.isEmpty() && reservations.get(groupPosition).state.equals("1")) {
                v.setBackgroundColor(Color.parseColor("#33ff0000"));
            }


            return v;
        }

        /**
         * Opens the price dialog with this reservation, so the contract drive carries its id even
         * when the reservation has no contract price of its own.
         */
        private void setStartContractVisible(final View v, final Reservation r) {
            TextView startContractButton = v.findViewById(R.id.reservationlist_choose_contract);
            startContractButton.setVisibility(View.VISIBLE);
            startContractButton.setOnClickListener(view -> {
                startContractDriveWithPriceDialog(r);
            });
        }

        /**
         * Uses the same time checks as the begin-drive listeners but ends in changeReservation. An
         * unparsable due date or a null parse result still switches the reservation.
         */
        private void setStartTripButtonClickListener(final int groupPosition, final TextView chooseButton) {
            chooseButton.setOnClickListener(view -> {
                try {
                    final String orderDate = ApeFormat.dateFormat().format(Objects.requireNonNull(ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate)));

                    if (AppGlobals.Conf.optBoolean("orderStartTimeLimit")) {
                        Date dueTime = ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate);
                        if (dueTime != null) {
                            long timeDifferenceSeconds = (new Date().getTime() - dueTime.getTime()) / 1000;
                            if (timeDifferenceSeconds >= -3600 && timeDifferenceSeconds <= 2 * 3600) {
                                changeReservation(reservations.get(groupPosition));
                            } else {
                                runOnUiThread(() -> ApeAndroid.showDialogOk("Huom!", "Voit aloittaa ajon tuntia ennen tai kahta tuntia jälkeen tilauksen ajankohdan!", ReservationListActivity.this));
                            }
                        } else {
                            log.error("Failed to parse due date for reservation: " + reservations.get(groupPosition).dueDate);
                            changeReservation(reservations.get(groupPosition));
                        }
                    } else {
                        if (!ApeFormat.dateFormat().format(new Date()).equals(orderDate)) {
                            ApeAndroid.showDialog2Input("Huom!", "Valittu tilaus ei ole aikataulutettu tälle päivälle! Oletko aivan varma, että haluat ajaa kyseisen tilauksen, joka on päivätty " + orderDate + "?", ReservationListActivity.this, (dialog, id) -> {
                                changeReservation(reservations.get(groupPosition));
                            });
                        } else {
                            changeReservation(reservations.get(groupPosition));
                        }
                    }
                } catch (ParseException pe) {
                    log.error(pe.getMessage());
                    changeReservation(reservations.get(groupPosition));
                }
            });
        }

        /**
         * The child row holds the detail table and, outside begin-trip mode, the step buttons.
         * These run going to customer, then at customer, then start, and each step enables only
         * the next.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() ==1) {
                    v = inflater.inflate(R.layout.list_reservation_item, null);
                } else {
                    v = inflater.inflate(R.layout.list_reservation_item_day, null);
                }
            }

            Button customerDetailsButton = v.findViewById(R.id.reservation_list_listbutton);
            Button releaseButton = v.findViewById(R.id.reservationListReleaseButton);
            Button navigationButton = v.findViewById(R.id.reservation_list_navibutton);
            Button startButton = v.findViewById(R.id.reservationlist_child_beginbutton);
            Button atCustomerButton = v.findViewById(R.id.reservationlist_child_atCustomer);
            Button goingToCustomerButton = v.findViewById(R.id.reservationlist_child_goingTOCustomer);
            Button routeButton = v.findViewById(R.id.reservationlist_mapbutton);
            Button nameboardButton = v.findViewById(R.id.reservationlist_signtablebutton);
            ConstraintLayout buttonRow = v.findViewById(R.id.reservation_list_buttonrow);

            // The initial enabled states are set on every bind, so a recycled row starts again at
            // the going-to-customer step.
            startButton.setEnabled(false);
            atCustomerButton.setEnabled(false);
            goingToCustomerButton.setEnabled(true);

            if (getIntent().getBooleanExtra("hideButtonRow", false)) {
                buttonRow.setVisibility(View.GONE);
            } else {
                // Opens a name-board dialog prefilled from the customer name. The chosen colour is
                // read from the checked radio button's background, which must be a ColorDrawable,
                // and passed to SignActivity with the text.
                nameboardButton.setOnClickListener(view -> {
                    final Dialog dialog = new Dialog(ReservationListActivity.this);
                    dialog.setTitle(getString(R.string.give_nameboard_text));
                    dialog.setContentView(R.layout.dialog_nameboard);
                    final String childName = reservations.get(groupPosition).customerName;
                    Button okBtn = dialog.findViewById(R.id.nameboard_ok);
                    Button cancelBtn = dialog.findViewById(R.id.nameboard_cancel);
                    final EditText nameboardText = dialog.findViewById(R.id.nameboard_text);
                    final RadioGroup nameboardColorsRadio = dialog.findViewById(R.id.nameboard_colors);

                    log.debug("Customer" + childName);
                    nameboardText.setText(nameBoardText(childName));

                    cancelBtn.setOnClickListener(btn -> {
                        dialog.cancel();
                    });

                    okBtn.setOnClickListener(btn -> {
                        // Blank or whitespace-only text is refused with a toast, and the dialog
                        // stays open.
                        if (nameboardText.getText().toString().trim().isEmpty()) {
                            Toast.makeText(ReservationListActivity.this, R.string.empty_text_error, Toast.LENGTH_SHORT).show();
                        } else {
                            RadioButton rb = dialog.findViewById(nameboardColorsRadio.getCheckedRadioButtonId());
                            int resourceColorID = ((ColorDrawable) rb.getBackground()).getColor();
                            Intent i = new Intent(ReservationListActivity.this, SignActivity.class);
                            i.putExtra("nameboardText", nameboardText.getText().toString());
                            i.putExtra("textColor", resourceColorID);
                            startActivity(i);
                            dialog.dismiss();
                        }

                    });

                    dialog.show();

                });
            }
            // Only list-type reservations get the route button, which hands the whole reservation
            // to MapsActivity.
            if (reservations.get(groupPosition).listType) {
                routeButton.setVisibility(View.VISIBLE);
                routeButton.setOnClickListener(view -> {
                    Intent i = new Intent(getApplicationContext(), MapsActivity.class);
                    i.putExtra("reservation", reservations.get(groupPosition));
                    startActivity(i);
                });
            } else {
                routeButton.setVisibility(View.GONE);
            }

            if (!beginTrip) {
                startButton.setVisibility(View.VISIBLE);

                // Marks the car as on its way and stops new orders through the TDS global, then
                // sends state 7 for this order.
                goingToCustomerButton.setOnClickListener(view -> {
                        AppGlobals.TDS.setAcceptingOrders(false);
                        AppGlobals.TDS.setCarState(TDS.CAR_ON_WAY_TO_CUSTOMER);

                        Objects.requireNonNull(AppGlobals.Comm.get(reservations.get(groupPosition).apecomm)).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "7");

                        startButton.setEnabled(false);
                        atCustomerButton.setEnabled(true);
                        goingToCustomerButton.setEnabled(false);
                });

                atCustomerButton.setOnClickListener(view -> {

                    // Sends state 8 for this order, then enables only the start button.
                    Objects.requireNonNull(AppGlobals.Comm.get(reservations.get(groupPosition).apecomm)).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "8");
                    startButton.setEnabled(true);
                    atCustomerButton.setEnabled(false);
                    goingToCustomerButton.setEnabled(false);
                });

                startButton.setOnClickListener(view -> {
                    try {
                        final String orderDate = ApeFormat.dateFormat().format(Objects.requireNonNull(ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate)));

                        if (AppGlobals.Conf.optBoolean("orderStartTimeLimit")) {
                            Date dueTime = ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate);
                            if (dueTime != null) {
                                // Calculate the difference between the current time and the due time in seconds
                                long timeDifferenceSeconds = (new Date().getTime() - dueTime.getTime()) / 1000;
                                // Same window as the group rows: from 3600 seconds before due to
                                // 7200 after. Outside it the driver is only told the allowed
                                // range.
                                if (timeDifferenceSeconds >= -3600 && timeDifferenceSeconds <= 2 * 3600) {
                                    beginDriveFromChildButton(reservations.get(groupPosition));
                                } else {
                                    runOnUiThread(() -> ApeAndroid.showDialogOk("Huom!", "Voit aloittaa ajon tuntia ennen tai kahta tuntia jälkeen tilauksen ajankohdan!", ReservationListActivity.this));
                                }
                            } else {
                                // Unlike the group row, a null due time here still starts the
                                // drive.
                                log.error("Failed to parse due date for reservation: " + reservations.get(groupPosition).dueDate);
                                beginDriveFromChildButton(reservations.get(groupPosition));
                            }
                        } else {
                            if (!ApeFormat.dateFormat().format(new Date()).equals(orderDate)) {
                                ApeAndroid.showDialog2Input("Huom!", "Valittu tilaus ei ole aikataulutettu tälle päivälle! Oletko aivan varma, että haluat ajaa kyseisen tilauksen, joka on päivätty " + orderDate + "?", ReservationListActivity.this, (dialog, id) -> {
                                    beginDriveFromChildButton(reservations.get(groupPosition));
                                });
                            } else {
                                beginDriveFromChildButton(reservations.get(groupPosition));
                            }
                        }
                    } catch (ParseException pe) {
                        log.error(pe.getMessage());
                        // An unparsable due date still starts the drive after logging.
                        beginDriveFromChildButton(reservations.get(groupPosition));
                    }
                });
                if(!reservations.get(groupPosition).listType) {
                    final String addr;
                    // Coordinates are used unless either one is the text "0"; then the address is
                    // used, and an empty address hides the button. Coordinates 12.5 and 34.0 give
                    // the destination "12.5,34.0".
                    if (reservations.get(groupPosition).startLat.equals("0") || reservations.get(groupPosition).startLon.equals("0")) {
                        if (!reservations.get(groupPosition).address.trim().isEmpty()) {
                            addr = reservations.get(groupPosition).address;
                            navigationButton.setVisibility(View.VISIBLE);
                        } else {
                            addr = "";
                            navigationButton.setVisibility(View.GONE);
                        }
                    } else {
                        addr = reservations.get(groupPosition).startLat + "," + reservations.get(groupPosition).startLon;
                        navigationButton.setVisibility(View.VISIBLE);
                    }
                    Log.d("testi", "destination: " + addr);
                    navigationButton.setOnClickListener(arg0 -> {
                        try {
                            // Builds a navigation URI for the destination and pins the intent to a
                            // fixed maps package and class. When no activity resolves, a toast is
                            // shown instead of an exception.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + addr);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Navigointisovellusta ei löytynyt!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            ApeAndroid.showDialogOk(R.string.error_title, R.string.error_starting_navi, ReservationListActivity.this);
                        }
                    });
                }else{
                    navigationButton.setVisibility(View.GONE);
                }
                // Each bind replaces the comm's single release handler, so the last bound child
                // decides the comm name used for deletion. The id comes from the server message.
                // The handler dismisses the progress dialog, deletes the file and posts refresh.
                Objects.requireNonNull(AppGlobals.Comm.get(reservations.get(groupPosition).apecomm)).setOrderReleasehandler(new IApeCommHandler() {
                    @Override
                    public void handleOrderRelease(String id) {
                        progressDialog.dismiss();
                        log.info("Releasing and deleting order " + id);
                        AppGlobals.AFS.storageDeleteFile("order_", id, reservations.get(groupPosition).apecomm);

                        runOnUiThread(refresh);
                    }
                });

                // Release is offered only for file orders. When DISABLE_BACK_TO_CIRCULATION_TIME
                // is above zero and the due time is inside that window, the button is hidden but
                // keeps its space. Database rows never show it.
                if (reservations.get(groupPosition).exportSystemId.isEmpty()) {
                    if (AppGlobals.Conf.optInt("DISABLE_BACK_TO_CIRCULATION_TIME", 0) > 0 && TimeInRange(reservations.get(groupPosition).dueDate)) {
                        releaseButton.setVisibility(View.INVISIBLE);
                    } else {
                        releaseButton.setVisibility(View.VISIBLE);
                        releaseButton.setOnClickListener(arg0 -> {
                            // After confirmation, the progress dialog stays up until the comm's
                            // release handler dismisses it. Only the request is sent here; the
                            // file is deleted when the release arrives.
                            ApeAndroid.showDialog2Input(getString(R.string.release_order), getString(R.string.release_order_warning), parent.getContext(), (dialog, id) -> {
                                try {
                                    progressDialog.show();
                                    String orderId = reservations.get(groupPosition).id;
                                    Objects.requireNonNull(AppGlobals.Comm.get(reservations.get(groupPosition).apecomm)).sendReleaseTdsOrder(orderId);
                                } catch (Exception e) {
                                    log.error("releaseOrder", e);
                                }
                            });
                        });
                    }
                } else {
                    releaseButton.setVisibility(View.GONE);
                }
            } else {
                startButton.setVisibility(View.GONE);
                navigationButton.setVisibility(View.GONE);
                releaseButton.setVisibility(View.GONE);
                atCustomerButton.setVisibility(View.GONE);
            }

            final TableLayout layout = v.findViewById(R.id.reservationlist_child_table);

            // A recycled view still holds the previous reservation's rows, so the table is emptied
            // before new rows are added.
            layout.removeAllViews();

            // getChildView runs on the UI thread, where runOnUiThread runs its action immediately.
            // The tag row is therefore added before the detail rows below.
            runOnUiThread(() -> {
                TableRow tagsRow = new TableRow(getApplicationContext());
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.START;
                // List-type reservations get an empty tag row. Others get a header followed by one
                // icon for each exactly matching token.
                if (!reservations.get(groupPosition).listType) {

                    TextView tagTableHeader_TV = new TextView(ReservationListActivity.this);
                    tagTableHeader_TV.setText(R.string.tilausparametrit);
                    tagTableHeader_TV.setGravity(Gravity.END);
                    tagTableHeader_TV.setPadding(0, 0, 10, 0);
                    tagTableHeader_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                    if (ApeUtil.getTheme() == 1) {
                        tagTableHeader_TV.setTextColor(ContextCompat.getColor(mActivity, R.color.apeTextBright));
                    } else {
                        tagTableHeader_TV.setTextColor(ContextCompat.getColor(mActivity, R.color.apeTextBright_Day));
                    }

                    tagsRow.addView(tagTableHeader_TV);
                    Log.wtf("tokens", "order tokens " + reservations.get(groupPosition).tokens);
                    if(reservations.get(groupPosition).tokens.contains("Inva")){
                        ImageView tag1IV = new ImageView(getApplicationContext());
                        tag1IV.setImageResource(R.drawable.token_inva);
                        tag1IV.setPadding(4, 4, 4, 4);
                        tag1IV.setLayoutParams(params);
                        tagsRow.addView(tag1IV);
                    }

                    if(reservations.get(groupPosition).tokens.contains("TX")){
                        ImageView tag2IV = new ImageView(getApplicationContext());
                        tag2IV.setImageResource(R.drawable.ic_taxi);
                        tag2IV.setPadding(4, 4, 4, 4);
                        tag2IV.setLayoutParams(params);
                        tagsRow.addView(tag2IV);
                    }

                    if(reservations.get(groupPosition).tokens.contains("Paarit")){
                        ImageView tag3IV = new ImageView(getApplicationContext());
                        tag3IV.setImageResource(R.drawable.ic_stretcher);
                        tag3IV.setPadding(4, 4, 4, 4);
                        tag3IV.setLayoutParams(params);
                        tagsRow.addView(tag3IV);
                    }

                    if(reservations.get(groupPosition).tokens.contains("Pyoratuoli")){
                        ImageView tag4IV = new ImageView(getApplicationContext());
                        tag4IV.setImageResource(R.drawable.ic_wheelchair);
                        tag4IV.setPadding(4, 4, 4, 4);
                        tag4IV.setLayoutParams(params);
                        tagsRow.addView(tag4IV);
                    }

                    if(reservations.get(groupPosition).tokens.contains("Bussi")){
                        ImageView tag5IV = new ImageView(getApplicationContext());
                        tag5IV.setImageResource(R.drawable.ic_bus_small);
                        tag5IV.setPadding(4, 4, 4, 4);
                        tag5IV.setLayoutParams(params);
                        tagsRow.addView(tag5IV);
                    }
                    if(reservations.get(groupPosition).tokens.contains("IsoBussi")){
                        ImageView tag6IV = new ImageView(getApplicationContext());
                        tag6IV.setImageResource(R.drawable.ic_bus);
                        tag6IV.setPadding(4, 4, 4, 4);
                        tag6IV.setLayoutParams(params);
                        tagsRow.addView(tag6IV);
                    }
                }
                layout.addView(tagsRow, new TableLayout.LayoutParams());
            });
            if (!reservations.get(groupPosition).listType) {
                runOnUiThread(() ->{
                    String limoTunniste = "";
                    // Non-list reservations show their details in the table, so the customer-list
                    // button is hidden.
                    customerDetailsButton.setVisibility(View.GONE);


                    addTableRow("ID:", reservations.get(groupPosition).id, layout);
                    addTableRow("Asiakas:", reservations.get(groupPosition).customerName, layout);
                    addTableRow("Puh:", reservations.get(groupPosition).customerPhone, layout);
                    addTableRow("Henkilöt:", reservations.get(groupPosition).customerCount, layout);

                    try {
                        addTableRow("Noutoaika:", sdf.format(Objects.requireNonNull(origFormat.parse(reservations.get(groupPosition).dueDate))), layout);
                    } catch (ParseException e) {
                        log.error("Error parsing date: " + reservations.get(groupPosition).dueDate, e);
                        addTableRow("Noutoaika:", "", layout);
                    }

                    addTableRow("Nouto:", reservations.get(groupPosition).address, layout);
                    addTableRow("Kohde:", reservations.get(groupPosition).info, layout);
                    addTableRow("Kuljettajan Tiedot:", reservations.get(groupPosition).driver_info, layout);
                    
                    // Limo drives show a label chosen from extraFlags 20 to 25. Any other value
                    // leaves it empty, and the row is still added.
                    if(reservations.get(groupPosition).limoDrive){
                        switch(reservations.get(groupPosition).extraFlags){
                            case 20:
                                limoTunniste = "E_POINT_TO_POINT";
                                break;
                            case 21:
                                limoTunniste = "E_HOURLY";
                                break;
                            case 22:
                                limoTunniste = "S_POINT_TO_POINT";
                                break;
                            case 23:
                                limoTunniste = "S_HOURLY";
                                break;
                            case 24:
                                limoTunniste = "VITO_POINT_TO_POINT";
                                break;
                            case 25:
                                limoTunniste = "VITO_HOURLY";
                                break;
                        }
                        addTableRow("Tunniste:", limoTunniste, layout);
                    }
                    addTableRow("Selite:", reservations.get(groupPosition).selite, layout);

                    // Price, discount, billing and VIP rows are skipped for limo drives. The
                    // hidePrices setting of the apecomm0 session hides contract and discount
                    // values.
                    if (!reservations.get(groupPosition).limoDrive) {
                        if (!Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().hidePrices) {
                            addTableRow("Sopimus:", String.valueOf(reservations.get(groupPosition).contractPrice), layout);
                        }

                        if (reservations.get(groupPosition).companyDiscount > 0) {
                            if (!Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().hidePrices) {
                                addTableRow("Alennus-%:", String.valueOf(reservations.get(groupPosition).companyDiscount), layout);
                            } else {
                                if (!Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().hidePrices) {
                                    addTableRow("Alennus-%:", String.valueOf(reservations.get(groupPosition).discount), layout);
                                }
                            }
                        }

                        // extraFlags 1 shows the paid text instead of the billing yes/no.
                        if (reservations.get(groupPosition).extraFlags == 1) {
                            addTableRow("Laskutuslupa:", getString(R.string.paid), layout);
                        } else {
                            addTableRow("Laskutuslupa:", reservations.get(groupPosition).billing ? "Kyllä" : "Ei", layout);
                        }

                        if (reservations.get(groupPosition).vip == 1) {
                            addTableRow("VIP-tilaus:", "2x hinnat", layout);
                        }
                    }
                });
            } else {
                // List-type reservations show a shorter table of id, departure time, departure
                // address, contract price (unless hidden) and billing.
                runOnUiThread(()-> {
                    addTableRow("ID:", reservations.get(groupPosition).id, layout);

                    try {
                        addTableRow("Lähtöaika:", sdf.format(Objects.requireNonNull(origFormat.parse(reservations.get(groupPosition).dueDate))), layout);
                    } catch (ParseException e) {
                        log.error("Error parsing date: " + reservations.get(groupPosition).dueDate, e);
                        addTableRow("Lähtöaika:", "", layout);
                    }

                    addTableRow("Lähtöosoite:", reservations.get(groupPosition).address, layout);

                    if (!Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().hidePrices) {
                        addTableRow("Sopimushinta:", "" + reservations.get(groupPosition).contractPrice, layout);
                    }

                    if (reservations.get(groupPosition).extraFlags == 1) {
                        addTableRow("Laskutuslupa:", getString(R.string.paid), layout);
                    } else {
                        addTableRow("Laskutuslupa:", reservations.get(groupPosition).billing ? "Kyllä" : "Ei", layout);
                    }
                });

                customerDetailsButton.setVisibility(View.VISIBLE);

                customerDetailsButton.setOnClickListener(arg0 -> {
                    Intent i = new Intent(getApplicationContext(), CustomerListActivity.class);
                    // Copies the current route points into originalRoutePoints before the
                    // reservation is passed on, so CustomerListActivity receives both.
                    reservations.get(groupPosition).originalRoutePoints = reservations.get(groupPosition).routePoints;
                    i.putExtra("reservation", reservations.get(groupPosition));
                    startActivity(i);
                });
            }

            // Applied last, so in meter or change-reservation mode these buttons are hidden
            // whatever the branches above set.
            if (meterActions || getIntent().getBooleanExtra("changeReservation", false)) {
                atCustomerButton.setVisibility(View.GONE);
                goingToCustomerButton.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                routeButton.setVisibility(View.GONE);
                navigationButton.setVisibility(View.GONE);
            }

            return v;
        }

        @Override
        public int getChildrenCount(int arg0) {
            // Every group has exactly one child, the detail view for the same reservation.
            return 1;
        }


        /**
         * Splits on "/" and joins the first two parts with no separator, dropping the rest:
         * "AB/CD/EF" gives "ABCD". Null or empty input gives an empty string.
         */
        private String nameBoardText(String nameBoardField) {
            String customerName = "";
            if (nameBoardField != null) {
                StringTokenizer st = new StringTokenizer(nameBoardField, "/");
                String str1 = st.hasMoreTokens() ? st.nextToken() : "";
                String str2 = "";
                if (st.hasMoreTokens()) {
                    str2 = st.nextToken();
                }
                if (str1 != null) {
                    customerName += (str1);
                }
                if (str2 != null) {
                    customerName += (str2);
                }
            }
            return customerName;
        }


        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Returning true lets the child row receive clicks, which its buttons and links need.
            return true;
        }
    }
}
