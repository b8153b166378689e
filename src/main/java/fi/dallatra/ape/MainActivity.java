/*
 * Acts as the driver's home screen: it ties the server connections, the dispatch module (TDS), the
 * mailbox, the location service and the driver-shift REST calls into one activity. onCreate does
 * the work in a fixed order. It fetches a JWT, whose callback opens a driver shift, then starts
 * location and TDS and registers handlers on each ApeComm. It then requests fee table, updates and
 * orders, either at once or after the outgoing queue directory drains. Break start and end, shift
 * end and travel posting all read the shift objects kept in the shared session info. Location
 * callbacks send throttled waypoints, and logout tears the services down before ending the shift.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import com.android.volley.VolleyError;
import com.auth0.android.jwt.JWT;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.io.LinjakilpiActivity;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.tds.ITdsHandler;
import fi.dallatra.ape.tds.OpenOrdersActivity;
import fi.dallatra.ape.tds.OrderAcceptActivity;
import fi.dallatra.ape.tds.Poi;
import fi.dallatra.ape.tds.PreOrdersActivity;
import fi.dallatra.ape.tds.ReceiptArchiveNew;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.StationInfoActivity;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.volley.VolleyRequests;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openapitools.client.api.AuthenticationApi;
import org.openapitools.client.api.DriverShiftApi;
import org.openapitools.client.model.DriverShift;
import org.openapitools.client.model.DriverShiftBreak;
import org.openapitools.client.model.DriverShiftTravelCollection;
import org.openapitools.client.model.InlineObject5;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Receives TDS events through the tds_* callbacks, which initTDSModule registers, and location
 * updates through update(), which onCreate registers with ApeLocationService. Most state it
 * touches is global (AppGlobals), so the same TDS, mailbox and comm objects outlive this activity
 * unless onDestroy or logOut clears them.
 */
public class MainActivity extends BaseActivity implements ITdsHandler, ApeLocationService.Listener {

    /**
     * Static so the running break timer and its counter survive a recreated activity. Created only
     * when a break start succeeds, and cancelled when the break ends or fails to start.
     */
    public static Timer breakTimer;
    /**
     * Incremented once per tick of breakTimer and shown as mm:ss. It is reset to 0 only in the
     * branches that cancel a non-null breakTimer.
     */
    public static int breakTimeInSeconds = 0;
    /**
     * Set only inside the break REST callbacks, not when the button is pressed. So onBreakClicked,
     * onDestroy, logOut and updateIcons act on the last state the server confirmed.
     */
    public static boolean driverOnBreak = false;
    /**
     * Request code passed to the overlay settings screen and matched in onActivityResult.
     */
    static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;
    private static final String TAG = "MainActivity";
    private Logger log;
    /**
     * Number of queued files seen at startup. It is used only in the log line written when the
     * queue has drained.
     */
    private int filesToSend;
    /**
     * Queue directory of the "apecomm0" connection under the app files dir; queueCounter polls it
     * until it is empty.
     */
    private File queueDir;
    /**
     * False while startup still waits for the queue to empty. queueCounter sets it true after
     * requesting the update and the orders digest, and onCreate sets it true at once when there is
     * nothing to wait for.
     */
    private boolean updateDoneAfterQueueSent;
    private Intent locationIntent = null;
    private Timer queueSendCountdownTimer = null;
    private Timer checkJWTTokensTimer = null;
    /**
     * Non-null only while the enter-station question is on screen. tds_handleEnterStation uses it
     * to show one dialog at a time, and tds_handleLeaveStation uses it to close an unanswered
     * dialog.
     */
    private AlertDialog mdlgEnterStation = null;
    /**
     * Time in milliseconds of the last waypoint sent by update(). Starting at 0 makes the elapsed
     * time huge, so the first update with a GPS fix always sends a waypoint.
     */
    private long lastWaypointSendTime = 0;
    /**
     * Same scheme as lastWaypointSendTime, but for the separate IPOSG message that update() sends
     * at most every 20 seconds.
     */
    private long lastIPOSGSendTime = 0;
    /**
     * Speed seen on the previous update() call. A drop from 2 km/h or more to below 2 between two
     * calls forces a waypoint.
     */
    private float lastWaypointSpeed = 0;
    private Button button12, button34, button56, button78, othersButton, memoButton;
    private SharedPreferences calendarPrefs;
    /**
     * Set true by the logOut confirmation so that onDestroy skips the teardown that logOut has
     * already done, including cancelling the JWT timer.
     */
    private Boolean LoggingCheck = false;
    /**
     * Prevents a second StartShift while one shift-start request is pending. Every outcome of
     * StartShift resets it, as do both outcomes of endShift.
     */
    boolean driverShiftLoginInprogress = false;
    /**
     * Read by CustomAdapter to highlight checked rows. While it stays null, rows keep whatever
     * background they already have.
     */
    ListView list = null;
    /**
     * Backing data for CustomAdapter. Its getCount and getView read this field instead of the list
     * passed to the constructor.
     */
    ArrayList<KalustoFeature> kalustoFeatures;

    /**
     * The order of the steps matters here. The views must exist before buttons are wired and
     * modules initialised. TDS must be created before initTDSModule uses it. The comm handlers are
     * registered in fileGetHandler and getUpdates before the requests that trigger them are sent.
     * Startup ends with the 10-minute JWT check timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the logger field is assigned, so getNewJwt and its callbacks log through
        // android.util.Log only. The request is asynchronous, and its success callback is what
        // opens the driver shift.
        getNewJwt();
        setToolbarInfo();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // The log4j field is first set here. Any call to a method that uses log must come after
        // this line.
        log = Logger.getLogger(TAG);

        final Button receiptArchiveButton = findViewById(R.id.main_latest_travels_button);
        ApeComm comm = AppGlobals.Comm.get("apecomm0");
        // When the session hides prices, the receipt archive is switched off in the configuration
        // and both archive buttons are disabled. getCarConfs and setButtonsByConf apply the same
        // rule again later.
        if (Objects.requireNonNull(comm).getSessionInfo().hidePrices) {
            try {
                AppGlobals.Conf.put("enableReceiptArchive", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            findViewById(R.id.main_receipt_archive_button).setEnabled(false);
            receiptArchiveButton.setEnabled(false);
        }

        queueDir = new File(this.getFilesDir(), "apecomm0");
        filesToSend = 0;
        // listFiles returns null when the directory does not exist or cannot be read. In that case
        // filesToSend stays 0 and startup does not wait for the queue.
        File filesInDir[] = queueDir.listFiles();
        if (filesInDir != null) {
            filesToSend = filesInDir.length;
        }
        // The queue wait is skipped for an offline login. Otherwise queueCounter runs on a timer
        // thread every 1000 ms, starting after a 1000 ms delay, until the directory is empty.
        if (filesToSend > 0 && !Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).isOfflineLogin()) {
            updateDoneAfterQueueSent = false;
            queueSendCountdownTimer = new Timer();
            queueSendCountdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queueCounter();
                }
            }, 1000, 1000);
        } else {
            // With nothing queued, the flag is set now so that ordersDigest runs directly further
            // down in onCreate.
            updateDoneAfterQueueSent = true;
        }

        button12 = findViewById(R.id.main_12_button);
        button34 = findViewById(R.id.main_34_button);
        button56 = findViewById(R.id.main_56_button);
        button78 = findViewById(R.id.main_78_button);
        othersButton = findViewById(R.id.main_others_button);
        memoButton = findViewById(R.id.main_memo_button);
        // The four fixed meter buttons pass passenger indices 0 to 3. onOthersClicked covers fee
        // labels from index 4 upward with the same handler.
        button12.setOnClickListener(view -> onMittariajoNumbersClicked(0));
        button34.setOnClickListener(view -> onMittariajoNumbersClicked(1));
        button56.setOnClickListener(view -> onMittariajoNumbersClicked(2));
        button78.setOnClickListener(view -> onMittariajoNumbersClicked(3));

        log.info("MainActivity onCreate");

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int heapSizeMB = am.getMemoryClass();

        log.info("Available heap size in megabytes: " + heapSizeMB);

        // A new instance always has a null intent here. The service is started as a foreground
        // service on Android 8 (API 26) and later, and as a plain service before that.
        if (locationIntent == null) {
            locationIntent = new Intent(this, ApeLocationService.class);
            Context context = getApplicationContext();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(locationIntent);
            } else {
                context.startService(locationIntent);
            }
            Log.wtf(TAG, "Adding location listener");
            // Adding this activity as a listener makes ApeLocationService call update() on each
            // location change. onDestroy and logOut remove it again.
            ApeLocationService.addListener(this);
        }

        runOnUiThread(() -> {
            ToggleButton accept02TaksiToggleButton = findViewById(R.id.main_accept_fonecta);
            // The 02 toggle is shown only when the session YID is 1, 132 or 548; for any other
            // value it is GONE and takes no space.
            accept02TaksiToggleButton.setVisibility(Integer.valueOf(Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID).equals(1) || Integer.valueOf(Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID).equals(132) || Integer.valueOf(Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID).equals(548) ? View.VISIBLE : View.GONE);
            log.info("Setting 02 button visible");
            // Calling setChecked from code, as updateViews does, also fires this listener. The
            // state just read from TDS is then sent back through setAccepting02Taksi. Failures are
            // only logged, so the toggle can disagree with TDS until the next updateViews.
            accept02TaksiToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    try {
                        if (AppGlobals.TDS != null) AppGlobals.TDS.setAccepting02Taksi(true);
                    } catch (ApeCommException e) {
                        log.error(e);
                    }
                } else {
                    try {
                        if (AppGlobals.TDS != null) AppGlobals.TDS.setAccepting02Taksi(false);
                    } catch (ApeCommException e) {
                        log.error(e);
                    }
                }
            });
        });

        // Preferences named "calendar" are keyed by formatted date; onResume reads today's key to
        // choose the memo icon.
        calendarPrefs = getSharedPreferences("calendar", 0);
        // Only the GPS provider is checked. Network location being on does not stop the settings
        // prompt.
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
        // Resets the non-profit distance that updateIcons shows when the car is not on its own
        // drive.
        ApeLocationService.nonProfitDistance = 0;

        // The mailbox and TDS are created only when their modules are enabled and no global
        // instance exists yet. TDS.start() runs on every onCreate, including when an existing
        // instance is reused.
        if (AppGlobals.EMOD_IMSG) {
            if (AppGlobals.Mailbox == null) {
                AppGlobals.Mailbox = new Mailbox(this);
                log.debug("Mailbox created at MainActivity");
            }
        }
        if (AppGlobals.EMOD_TDS) {
            if (AppGlobals.TDS == null) {
                AppGlobals.TDS = new TDS(getApplicationContext(), AppGlobals.Comm.get("apecomm0"));
                log.debug("tds created at main");
            }
            AppGlobals.TDS.start();
        }

        // initTDSModule needs the TDS instance created just above. fileGetHandler and getUpdates
        // register handlers before getUpdates sends its requests.
        initMeterModule();
        initTDSModule(savedInstanceState);
        fileGetHandler();
        getUpdates();

        // Runs only when no queue wait was started. Otherwise queueCounter calls ordersDigest once
        // the queue is empty.
        if (updateDoneAfterQueueSent && !Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).isOfflineLogin()) {
            ordersDigest();
        }

        // deleteOldOrders runs after ordersDigest is started. Because the digest reply is
        // asynchronous, orders it saves later are not checked by this pass.
        deleteOldOrders();
        getCarConfs();

        try {
            // 02 acceptance is switched off at each start. The toggle follows on the next
            // updateViews.
            if (AppGlobals.TDS != null) AppGlobals.TDS.setAccepting02Taksi(false);
        } catch (ApeCommException e) {
            e.printStackTrace();
        }
        requestPermissionToBringToFront();
        checkVisibilities();

        // First run is after 600000 ms (10 minutes), then every 10 minutes on the Timer's
        // background thread. onDestroy or logOut cancels it.
        checkJWTTokensTimer = new Timer();
        checkJWTTokensTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.wtf(TAG, "checkJWTTokensTimer Started");
                checkJWTTokens();
            }
        }, 600000, 600000);
    }

    /**
     * Asks for a new token when there is no stored token model or token, or when checkJwtKey
     * reports it as expired or close to expiry. A token that still has more than 15 minutes left
     * is only logged.
     */
    public void checkJWTTokens() {
        DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
        if (jwtTokenVariables == null || jwtTokenVariables.getJwt() == null || checkJwtKey(jwtTokenVariables.getJwt())) {
            Log.i(TAG, String.valueOf(jwtTokenVariables != null ? jwtTokenVariables.getJwt() : null));
            getNewJwt();
        } else {
            Log.i(TAG, "Jwt Key fine JWT => " + jwtTokenVariables.getJwt());
        }
    }

    /**
     * Logs in with the session's user id, PIN and car registration plus the configured client
     * secret. The returned JWT is stored under "jwt" in commPrefs, which is where later calls get
     * it from. Any exception while building the request, such as a missing CLIENT_SECRET key
     * making getString throw, is only logged, and no token request is sent.
     */
    public void getNewJwt() {
        try {
            ApeComm.SessionInfo sessionInfo = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
            AuthenticationApi api = new AuthenticationApi();
            api.setBasePath("https://taxiserver.example");

            InlineObject5 body = new InlineObject5();
            body.setUsername(sessionInfo.UserId);
            body.setPin(sessionInfo.UserPIN);
            body.setRegNumber(sessionInfo.CarRegNumber);
            body.setSecret(AppGlobals.Conf.getString("CLIENT_SECRET"));

            api.vehicleAuthenticationAlternatePost(body, response -> {
                SharedPreferences.Editor editor = AppGlobals.commPrefs.edit();
                editor.putString("jwt", response.getJwt());
                editor.apply();
                // A shift is opened only if the session has none and no start request is pending.
                // This way the 10-minute refreshes reuse the open shift instead of starting
                // another.
                if (Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().driverShiftSession == null && !driverShiftLoginInprogress) {
                    driverShiftLoginInprogress = true;
                    StartShift();
                }
                Log.i(TAG, "Successfully received new jwt key  => " + response.getJwt());
            }, error -> Log.i(TAG, "Error in retrieving new Jwt Error => " + error.toString()));
        } catch (Exception e) {
            Log.i(TAG, "Error in retrieving new Jwt");
        }
    }

    /**
     * Opens a driver shift using the driver and car ids taken from the stored JWT, the session
     * kilometers as starting reading, the current time and salary type 1. On success the server's
     * DriverShift is kept in sessionInfo.driverShiftSession. startShiftBreak, endShift and
     * sendTravels read it from there. Every outcome clears driverShiftLoginInprogress so a later
     * token refresh can try again.
     */
    public void StartShift() {
        try {
            DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
            ApeComm.SessionInfo sessionInfo = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
            DriverShiftApi api = new DriverShiftApi();
            api.setBasePath("https://taxiserver.example");
            // If no JWT model is stored yet, requireNonNull throws. The catch below then clears
            // the in-progress flag without sending a request.
            api.addHeader("api_key", Objects.requireNonNull(jwtTokenVariables).getJwt().toString());

            DriverShift body = new DriverShift();
            body.setDriverId(Objects.requireNonNull(jwtTokenVariables).getUserId());
            body.setStartKilometers((float) sessionInfo.Kilometers);
            body.setCarId(jwtTokenVariables.getTmcId());
            body.setStartDatetime(new Date());
            body.setSalaryType(1);
            Log.wtf("Shift", body.toString());
            api.driverShiftPost(body, response -> {
                Log.i("DriverShift", "Driver Shift Successfully started ID : " + response.getId());
                sessionInfo.driverShiftSession = response;
                driverShiftLoginInprogress = false;
            }, error -> {
                Log.i("DriverShift", "Driver Shift Failed : " + error.toString());
                driverShiftLoginInprogress = false;
            });
        } catch (Exception e) {
            Log.wtf("Exception", e);
            driverShiftLoginInprogress = false;
        }

    }

    /**
     * Chooses start or end from the confirmed break flag, not from the toggle's new checked state.
     * The callbacks then set the toggle to match the server's answer.
     */
    public void onBreakClicked(View v) {
        if (driverOnBreak) {
            log.info("Driver was on break, lets end it");
            endShiftBreak();
        } else {
            log.info("Driver was on duty/drive, lets start break");
            startShiftBreak();
        }
    }

    /**
     * Needs an open shift, because the break is posted with driverShiftSession's id. A missing
     * TDS, JWT or shift throws before any request is sent, and that exception is only logged, with
     * the flag and the toggle left untouched.
     */
    public void startShiftBreak() {
        try {
            AppGlobals.TDS.getCarState();
            DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
            ApeComm.SessionInfo sessionInfo = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
            DriverShiftApi api = new DriverShiftApi();
            api.setBasePath("https://taxiserver.example");
            api.addHeader("api_key", Objects.requireNonNull(jwtTokenVariables).getJwt().toString());

            DriverShiftBreak body = new DriverShiftBreak();
            body.setStartDatetime(new Date());
            body.setDriverShiftId(sessionInfo.driverShiftSession.getId());
            body.setIsAcceptingOrders(false);

            // Only after the server accepts the break does the car stop taking orders and move to
            // CAR_ON_BREAK. The returned break object is stored so endShiftBreak can post its end
            // time.
            api.driverShiftBreakPost(body, response -> {
                log.info("Driver Shift Break API CALL Successfully called with break ID :" + response.getBreakId());
                sessionInfo.shiftBreak = response;
                AppGlobals.TDS.setAcceptingOrders(false);
                ((ToggleButton) findViewById(R.id.main_accepttds)).setChecked(false);
                AppGlobals.TDS.setCarState(TDS.CAR_ON_BREAK);
                driverOnBreak = true;
                updateViews();
                breakTimer = new Timer();
                log.debug("Break Timer Started");
                // Ticks every 1000 ms with no initial delay. The first tick shows 00:01, because
                // the counter is incremented before the text is set.
                breakTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        breakTimeInSeconds++;
                        runOnUiThread(() -> {
                            TextView tvTimerText = findViewById(R.id.break_timer);
                            // Minutes are whole minutes and seconds are the remainder, with no
                            // hour part. 125 s gives 2 minutes and 125 − 120 = 5 seconds, shown as
                            // "02:05"; 3725 s shows as "62:05".
                            tvTimerText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(breakTimeInSeconds * 1000L),
                                    TimeUnit.MILLISECONDS.toSeconds(breakTimeInSeconds * 1000L) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(breakTimeInSeconds * 1000L))));
                        });
                    }
                }, 0, 1000);
            }, error -> {
                log.error("DriverShift Driver Shift Break Failed : " + error.toString());
                driverOnBreak = false;
                if (breakTimer != null) {
                    breakTimer.cancel();
                    breakTimer.purge();
                    TextView tvTimerText = findViewById(R.id.break_timer);
                    tvTimerText.setText("");
                    breakTimeInSeconds = 0;
                }
                ToggleButton btnBreak = findViewById(R.id.main_break);
                if (btnBreak != null) {
                    btnBreak.setChecked(false);
                }
            });
        } catch (Exception e) {
            log.error("ShiftBreak Call error", e);
        }
    }

    /**
     * Sends the break stored by startShiftBreak again, with an end time added, through the same
     * post endpoint. With no stored break, setEndDatetime throws, the error is logged, and the car
     * stays in its break state.
     */
    public void endShiftBreak() {
        try {
            DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
            ApeComm.SessionInfo sessionInfo = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
            DriverShiftApi api = new DriverShiftApi();
            api.setBasePath("https://taxiserver.example");
            api.addHeader("api_key", Objects.requireNonNull(jwtTokenVariables).getJwt().toString());
            DriverShiftBreak body = sessionInfo.shiftBreak;
            body.setEndDatetime(new Date());
            api.driverShiftBreakPost(body, response -> {
                log.debug("Break shift api end call succesfull : " + response.getBreakId());
                sessionInfo.shiftBreak = null;
                if (AppGlobals.TDS != null) {
                    // With external TDS state control on, ending a break leaves the car state and
                    // order acceptance as they are; only the local flag and timer reset.
                    if (!AppGlobals.Conf.optBoolean("ENABLE_EXTERNAL_TDS_STATE_CONTROL", false)) {
                        AppGlobals.TDS.setCarState(TDS.CAR_AVAILABLE);
                        AppGlobals.TDS.setAcceptingOrders(true);
                    } else {
                        log.debug("TDS state is externally controlled, not changing it");
                    }
                }
                driverOnBreak = false;
                updateViews();
                if (breakTimer != null) {
                    breakTimer.cancel();
                    breakTimer.purge();
                    TextView tvTimerText = findViewById(R.id.break_timer);
                    tvTimerText.setText("");
                    breakTimeInSeconds = 0;
                }
            }, error -> {
                log.error("DriverShift: Driver Shift Break end Failed : " + error.toString());
                driverOnBreak = true;

                ToggleButton btnBreak = findViewById(R.id.main_break);
                if (btnBreak != null) {
                    btnBreak.setChecked(true);
                }
            });

        } catch (Exception e) {
            log.error("ShiftBreak Call error", e);
        }
    }

    /**
     * Posts the shift end only when a shift is open. Success, failure, exceptions and no open shift all
     * finish the activity, so a server error does not stop a logout.
     */
    public void endShift() {
        try {
            ApeComm.SessionInfo sessionInfo = AppGlobals.Comm.get("apecomm0").getSessionInfo();
            if (sessionInfo.driverShiftSession != null) {
                DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
                DriverShiftApi api = new DriverShiftApi();
                api.setBasePath("https://taxiserver.example");
                api.addHeader("api_key", Objects.requireNonNull(jwtTokenVariables).getJwt().toString());

                sessionInfo.driverShiftSession.setEndKilometers((float) sessionInfo.Kilometers);
                sessionInfo.driverShiftSession.setEndDatetime(new Date());
                sessionInfo.driverShiftSession.setDriverId(jwtTokenVariables.getDriverId());
                api.driverShiftFinishPost(sessionInfo.driverShiftSession, response -> {
                    log.info("DriverShift: Driver Shift Successfully ended ID : " + response.getId());
                    sessionInfo.driverShiftSession = null;
                    driverShiftLoginInprogress = false;
                    finish();
                }, error -> {
                    log.error("DriverShift: Driver Shift end Failed : " + error.toString());
                    driverShiftLoginInprogress = false;
                    finish();
                });
            } else finish(); // no shift open (REST unreachable): the logout still goes on
        } catch (Exception e) {
            log.error("Exception on endshift", e);
            driverShiftLoginInprogress = false;
            finish();
        }
    }

    /**
     * Returns true when a new token is needed. That is when the token is null, already expired
     * allowing 10 seconds of leeway, or less than 15 minutes from its exp claim. Example: with exp
     * at 12:00, at 11:50 the limit 11:45 is already past, so the result is true; at 11:40 it is
     * false.
     */
    public boolean checkJwtKey(JWT jwt) {
        boolean isBefore = true;
        if (jwt != null && !jwt.isExpired(10)) {
            Date currentDate = Calendar.getInstance().getTime();
            Calendar c = Calendar.getInstance();
            c.setTime(Objects.requireNonNull(jwt.getClaim("exp").asDate()));
            c.add(Calendar.MINUTE, -15);
            Log.i(TAG, c.getTime().toString() + " ====== " + jwt.getClaim("exp").asDate());
            isBefore = c.getTime().before(currentDate);
        }
        Log.i(TAG, "new key Needed => " + isBefore + " jwt => " + jwt);
        return isBefore;
    }

    public void launchLatestTravels(View view) {
        Intent intent = new Intent(this, LatestTravelsActivity.class);
        startActivity(intent);
    }

    /**
     * The acceptance flag saved here is what initTDSModule restores when the activity is recreated
     * from this bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        log.warn("MainActivity onSaveInstanceState called. Abrupt termination detected?");
        super.onSaveInstanceState(savedInstanceState);
        if (AppGlobals.TDS != null) {
            savedInstanceState.putBoolean("tdsAcceptOrders", AppGlobals.TDS.isAcceptingOrders());
        }
    }

    /**
     * Skipped entirely after logOut, which has already done this teardown. Otherwise it ends an
     * active break, stops location, mailbox, TDS and every comm connection, clears the globals and
     * removes the stored JWT. The comm connections are stopped with the session's logout
     * kilometers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!LoggingCheck) {
            if (driverOnBreak) {
                endShiftBreak();
            }
            ApeLocationService.removeListener(this);
            stopService(locationIntent);
            locationIntent = null;
            log.debug("Location service stopped.");
            try {
                if (AppGlobals.TDS != null) AppGlobals.TDS.setAccepting02Taksi(false);
            } catch (ApeCommException e) {
                log.error(e);
            }
            if (AppGlobals.Mailbox != null) {
                AppGlobals.Mailbox.stop();
            }
            if (AppGlobals.TDS != null) {
                AppGlobals.TDS.stop();
            }
            for (ApeComm c : AppGlobals.Comm.values()) {
                if (c != null) {
                    // Each connection is stopped with its own session's logOutKilometers. That
                    // value is set only by the logout kilometer dialog, so here it keeps whatever
                    // the session last held.
                    c.stop(c.getSessionInfo().logOutKilometers);
                }
            }
            checkJWTTokensTimer.cancel();
            checkJWTTokensTimer = null;
            AppGlobals.Mailbox = null;
            AppGlobals.TDS = null;
            removeJwt();
        }
    }

    /**
     * Disable the meter buttons when the meter module is not enabled.
     */
    private void initMeterModule() {
        if (!AppGlobals.EMOD_METER) {
            findViewById(R.id.contractButton).setEnabled(false);
            button12.setEnabled(false);
            button34.setEnabled(false);
            button56.setEnabled(false);
            button78.setEnabled(false);
            othersButton.setEnabled(false);
        }
    }

    /**
     * Without external control, the toggle is first set from the current TDS state. Acceptance is
     * then set to the saved bundle value, or to true on a fresh start, and the next updateViews
     * syncs the toggle to it. Under external control the state is left alone and the toggle is
     * disabled. The area update failing is logged and does not stop location fetching or handler
     * registration.
     */
    private void initTDSModule(Bundle savedInstanceState) {
        if (AppGlobals.EMOD_TDS && AppGlobals.TDS != null) {
            boolean externalControl = AppGlobals.Conf.optBoolean("ENABLE_EXTERNAL_TDS_STATE_CONTROL", false);
            if (!externalControl) {
                ((ToggleButton) findViewById(R.id.main_accepttds)).setChecked(AppGlobals.TDS.isAcceptingOrders());
                if (savedInstanceState != null) {
                    AppGlobals.TDS.setAcceptingOrders(savedInstanceState.getBoolean("tdsAcceptOrders"));
                } else {
                    AppGlobals.TDS.setAcceptingOrders(true);
                }
            }
            try {
                AppGlobals.TDS.sendAreaUpdateToServer();
            } catch (ApeCommException e) {
                log.error("sendAreaUpdateToServer", e);
            }
            AppGlobals.TDS.fetchLocations();
            AppGlobals.TDS.setTdsEventHandler(this);
            findViewById(R.id.main_accepttds).setEnabled(!externalControl);
        } else { // If TDS is disabled, disable GUI stuff.
            findViewById(R.id.main_accepttds).setVisibility(View.INVISIBLE);
            findViewById(R.id.main_tdslocation).setVisibility(View.INVISIBLE);
            findViewById(R.id.main_openordersbtn).setEnabled(false);
            findViewById(R.id.main_reservations_button).setEnabled(false);
        }
    }

    /**
     * For each ApeComm, clear its stored orders and request the orders digest.
     */
    private void ordersDigest() {
        // For each connection, every stored order file of that connection ("order_…" ending with
        // "<comm name>.sto") is deleted first. The handler is then installed and the digest
        // requested, so the digest reply rebuilds local storage. A failed request is logged, and
        // the connection's stored orders stay deleted.
        for (ApeComm c : AppGlobals.Comm.values()) {
            String[] list = AppGlobals.AFS.storageListFiles("order_");
            for (int i = 0; i < list.length; i++) {
                if (list[i].endsWith(c.getCommName() + ".sto")) {
                    AppGlobals.AFS.deleteFile(list[i]);
                }
            }

            c.setOrdersDigestHandler(new IApeCommHandler() {
                @Override
                public void handleGetOrdersDigest(String s) {
                    try {
                        Log.d(TAG, "HANDLING MAINACTIVITY ORDER DIGEST");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document mainDoc = AppGlobals.AFS.readXmlDocument(s);
                        NodeList nodes = mainDoc.getElementsByTagName("ORDER");
                        int newOrders = 0;
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Document doc = builder.newDocument();
                            // Each ORDER is copied and moved into a document of its own. Later
                            // getElementsByTagName("ID") calls then search only this order instead
                            // of the whole digest.
                            Node orderNode = nodes.item(i).cloneNode(true);
                            orderNode = doc.adoptNode(orderNode);
                            doc.appendChild(orderNode);
                            Log.d(TAG, "Handling order: " + doc.getElementsByTagName("ID").item(0).getTextContent());

                            Element discountNode = doc.createElement("_APE_DISCOUNT");
                            // optInt returns 0 when meterDiscount is missing or not a number, so
                            // each order carries a discount value of 0 in that case.
                            discountNode.setTextContent(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
                            doc.getDocumentElement().appendChild(discountNode);

                            Element commNode = doc.createElement("_APECOMM");
                            commNode.setTextContent(c.getCommName());
                            doc.getDocumentElement().appendChild(commNode);

                            // The first DRIVERS_INFO text is copied into DRIVER_INFO; an order
                            // without DRIVERS_INFO gets an empty one. An order without ID throws,
                            // which ends processing of the rest of the digest. Orders saved up to
                            // that point remain.
                            Node node = doc.getDocumentElement().getElementsByTagName("DRIVERS_INFO").item(0);

                            Element driverInfoNode = doc.createElement("DRIVER_INFO");
                            driverInfoNode.setTextContent(node == null ? "" : node.getTextContent());
                            doc.getDocumentElement().appendChild(driverInfoNode);

                            // Any file with the same order id and connection is deleted before the
                            // existence check. The check therefore normally passes, so each order
                            // in the digest is saved and counted again, whether it is new or
                            // updated.
                            String[] files = AppGlobals.AFS.storageListFiles("order_");
                            for (int j = 0; j < files.length; j++) {
                                Log.d(TAG, files[j]);
                                if (files[j].equals("order_" + doc.getElementsByTagName("ID").item(0).getTextContent() + "_" + c.getCommName() + ".sto")) {
                                    AppGlobals.AFS.deleteFile(files[j]);
                                    Log.d(TAG, "Deleting order " + files[j] + " from disk");
                                }
                            }
                            if (!AppGlobals.AFS.storageFileExists("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), c.getCommName())) {
                                Log.d(TAG, "Saving order XML: " + doc.getXmlVersion());
                                AppGlobals.AFS.storageSaveFile("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), doc, c.getCommName());
                                Log.d(TAG, "Saving order " + doc.getElementsByTagName("ID").item(0).getTextContent() + " to disk");
                                newOrders++;
                            }
                        }
                        // The count decides between the singular and the plural form of the
                        // message, for example 1 uses the first text and 3 uses the second.
                        if (newOrders > 0) {
                            log.info("Offline orders added: " + newOrders);
                            if (newOrders == 1) {
                                AppGlobals.Mailbox.createMessage(newOrders + " tilaus lis\u00e4tty/p\u00e4ivitetty.");
                            } else {
                                AppGlobals.Mailbox.createMessage(newOrders + " tilausta lis\u00e4tty/p\u00e4ivitetty.");
                            }
                        }
                        // Runs only after the whole digest has been handled without an exception,
                        // so the reservations counter reflects all saved orders.
                        updateViews();
                    } catch (Exception e1) {
                        log.error("ordersDigest " + e1.getMessage(), e1);
                    }
                }
            });

            try {
                c.getOrdersDigest();
            } catch (Exception e) {
                log.error("ordersDigest", e);
            }
        }
    }

    /**
     * Handle whenever an order is removed by the server
     * and remove it from local storage if it exists.
     */
    private void setOrderRemoveHandler() {
        // Called on every onResume, so each connection's handler is replaced rather than added
        // again. The string passed in is the order id used in the stored file name.
        for (ApeComm c : AppGlobals.Comm.values()) {
            c.setOrderRemoveHandler(new IApeCommHandler() {
                @Override
                public void handleOrderRemove(String s) {
                    // A removal for an order not stored on this device only logs. updateViews
                    // still runs in both cases.
                    if (AppGlobals.AFS.storageFileExists("order_", s, c.getCommName())) {
                        AppGlobals.AFS.storageDeleteFile("order_", s, c.getCommName());
                        AppGlobals.Mailbox.createMessage("Tilaus " + s + " poistettu ajolistalta.");
                    } else {
                        log.debug("Order " + s + " couldn't be removed. The order was not found on this device.");
                    }
                    updateViews();
                }
            });
        }
    }

    /**
     * Download FEETABLE and app updates, if any.
     */
    private void getUpdates() {
        // Uses "apecomm0" for the fee table and version check. SQLite updates are requested from
        // every connection, all from the same fixed start timestamp. queueCounter later asks
        // "apecomm0" again from the database's own last update timestamp.
        ApeComm comm0 = AppGlobals.Comm.get("apecomm0");

        comm0.setFeetableHandler(new IApeCommHandler() {
            @Override
            public void handleFeeTable(String feetable) {
                // The fee table is saved locally only after it has been parsed. A parse error logs
                // and keeps the previously stored table.
                try {
                    Log.d(TAG, feetable);
                    FeeTable.loadFeeTableXml(feetable);
                    log.debug("FeeTable XML loadded successfully.");

                    FeeTable.saveFeeTable();
                    log.debug("Saved local copy.");
                } catch (Exception e) {
                    log.error("Error loading XML FeeTable", e);
                }
            }
        });

        comm0.setAppVersionUpdateHandler(new IApeCommHandler() {
            @Override
            public void handleAppVersionUpdate(int newversion, String url) {
                Log.d(TAG, "Version update: " + newversion + " @ " + url);

                // The URL is copied to a final local so the dialog's click lambda can use it after
                // this handler returns.
                final String downloadUrl = url;
                Activity self = MainActivity.this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        String title = getString(R.string.dlg_app_update_title);
                        String message = getString(R.string.dlg_app_update_brief);
                        // Only the confirming button opens the download URL with ACTION_VIEW. A
                        // failure to start the viewer is logged.
                        ApeAndroid.showDialog2Input(title, message, self, (di, i) -> {
                            try {
                                Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                startActivity(i2);
                            } catch (Exception e) {
                                log.error("appUpdate", e);
                            }
                        });
                    }
                });
            }
        });

        try {
            comm0.getFeetable();
            // The running version is sent with the fixed channel "alpha"; the handler above runs
            // only if the server replies with an update.
            comm0.getAppVersionUpdate(ProductInfo.getApeVersion(getApplicationContext()), "alpha");
            for (ApeComm comm : AppGlobals.Comm.values()) {
                comm.getSQLiteUpdate("2000-01-01 00:00:00");
            }
        } catch (Exception e) {
            log.error("getUpdates", e);
        }
    }

    /**
     * When the server requests a file, send its contents back as a CH_CONF_RESULT.
     */
    private void fileGetHandler() {
        // For each connection, the server's file request is answered on that same connection. "ls"
        // returns the storage file listing. Other names are read from the app's private files
        // first and, if not found there, from under LogFileRoot. The contents are sent compressed,
        // and on any failure the exception message is sent back instead.
        for (ApeComm c : AppGlobals.Comm.values()) {
            final ApeComm comm = c;
            c.setFileGetHandler(new IApeCommHandler() {
                @Override
                public void handleFILE_GET(String filename) {
                    FileInputStream infile = null;
                    try {
                        if (filename.equals("ls")) {
                            comm.sendChConfResult(AppGlobals.AFS.listFiles());
                            return;
                        }

                        infile = openFileInput(filename);
                        byte[] data = ApeUtil.streamReadToEndBytes(infile);
                        comm.sendChConfResultCompressed(data);
                    } catch (FileNotFoundException e) {
                        String pathname = AppGlobals.LogFileRoot + File.separator + filename;
                        log.debug("FNF: trying " + pathname);
                        try {
                            // Both paths are made canonical before comparing, so "." and ".."
                            // parts are resolved first. With LogFileRoot /x/logs, "a.log" gives
                            // /x/logs/a.log and is read. "../b" gives /x/b, which fails the prefix
                            // test and sends back a not-found message.
                            File baseDir = new File(AppGlobals.LogFileRoot + File.separator).getCanonicalFile();
                            File target = new File(pathname).getCanonicalFile();
                            String basePath = baseDir.getPath();
                            // A trailing separator is added to the base so that a sibling such as
                            // /x/logs2/f does not pass a prefix test against /x/logs.
                            if (!basePath.endsWith(File.separator)) {
                                basePath += File.separator;
                            }
                            if (!target.getPath().startsWith(basePath)) {
                                throw new FileNotFoundException(filename);
                            }
                            infile = new FileInputStream(target);
                            byte[] data = ApeUtil.streamReadToEndBytes(infile);
                            comm.sendChConfResultCompressed(data);
                        } catch (Exception e1) {
                            try {
                                comm.sendChConfResult(e1.getMessage());
                            } catch (Exception e2) {
                                Log.e(TAG, "Allfail!", e2);
                            }
                        } finally {
                            // The inner finally closes the stream opened in the fallback path. The
                            // outer finally may close the same stream again, and that second
                            // close's IOException is ignored like the first.
                            if (infile != null) {
                                try {
                                    infile.close();
                                } catch (IOException e1) {
                                }
                            }
                        }
                    } catch (Exception e1) {
                        log.error("FILE_GET error: " + e1.getMessage());
                        try {
                            comm.sendChConfResult(e1.getMessage());
                        } catch (Exception e2) {
                            log.error("Error in error", e2);
                        }
                    } finally {
                        if (infile != null) {
                            try {
                                infile.close();
                            } catch (IOException e1) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * When Mittari-button is pressed, ask for passenger count
     * and launch ReservationListActivity in meter mode.
     */
    public void onMittariajoClicked(View v) {
        // The chosen row's index in the fee label list becomes the passenger index passed to the
        // meter drive. No unfinished-trip check is made on this path, unlike the number buttons.
        List<String> list = FeeTable.getFeeLabels();
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Intent i = new Intent(getApplicationContext(), ReservationListActivity.class);
                i.putExtra("passengers", which);
                i.putExtra("meterdrive", true);
                i.putExtra("beginningTrip", true);
                startActivity(i);
            }
        };
        ApeAndroid.showDialogList(R.string.choose_passenger_count, list, this, ocl);
    }

    /**
     * The index matches a fee label: 0 to 3 come from the fixed buttons, 4 and up from
     * onOthersClicked. Nothing launches while an unfinished trip exists; the user is offered the
     * meter screen instead.
     */
    public void onMittariajoNumbersClicked(int passengers) {
        if (!unfinishedTripFound()) {
            Intent i = new Intent(getApplicationContext(), ReservationListActivity.class);
            i.putExtra("passengers", passengers);
            i.putExtra("meterdrive", true);
            i.putExtra("beginningTrip", true);
            startActivity(i);
        }
    }

    /**
     * A contract drive turns off 02 acceptance before launching. meterdrive false puts the
     * reservation list in non-meter mode.
     */
    public void onContractClicked(View v) {
        if (!unfinishedTripFound()) {
            try {
                if (AppGlobals.TDS != null) AppGlobals.TDS.setAccepting02Taksi(false);
            } catch (ApeCommException e) {
                e.printStackTrace();
            }
            Intent i = new Intent(getApplicationContext(), ReservationListActivity.class);
            i.putExtra("meterdrive", false);
            i.putExtra("beginningTrip", true);
            startActivity(i);
        }
    }

    /**
     * If GPS is not enabled, ask the user to enable it.
     */
    private void buildAlertMessageNoGps() {
        // The dialog cannot be dismissed by tapping outside. Only "yes" opens the location
        // settings, and "no" just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_gps_msg).setCancelable(false).setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The new state is the inverse of what TDS reports, not of the button. The button is then set
     * explicitly because the click has already flipped it. If TDS is null or the call throws, the
     * error message is shown in a dialog and updateViews restores the toggle from TDS.
     */
    public void onAcceptTdsClicked(View v) {
        ToggleButton tdsButton = (ToggleButton) v;
        try {
            boolean oldVal = AppGlobals.TDS.isAcceptingOrders();
            Log.d(TAG, "TDS AcceptingOrders state  old: " + oldVal + " -> new: " + !oldVal);
            tdsButton.setChecked(!oldVal);
            AppGlobals.TDS.setAcceptingOrders(!oldVal);
        } catch (Exception e) {
            log.error("SendAcceptTDS: " + e.getMessage());
            ApeAndroid.showDialogOk("Virhe", e.getMessage(), this);
        }
        updateViews();
    }

    /**
     * The raw openorders resource is read to the end and closed before the launch. If reading it
     * fails, the open orders screen is not started. PICK_OPEN_ORDER_REQUEST comes from the base
     * activity, which receives the result.
     */
    public void onOpenTdsOrdersClicked(View v) {
        try {
            InputStream is = getResources().openRawResource(R.raw.openorders);
            ApeUtil.streamReadToEnd(is);
            is.close();

            Intent intent = new Intent(getApplicationContext(), OpenOrdersActivity.class);
            startActivityForResult(intent, PICK_OPEN_ORDER_REQUEST);
        } catch (Exception e) {
            log.error("onOpenTdsOrdersClicked", e);
        }
    }

    public void onReservationsClicked(View v) {
        Intent i = new Intent(getApplicationContext(), ReservationListActivity.class);
        startActivity(i);
    }

    public void onEnnakotClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), PreOrdersActivity.class);
        startActivity(intent);
    }

    public void onStationInfoClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), StationInfoActivity.class);
        startActivity(intent);
    }

    public void openReceiptList(View v) {
        Intent intent = new Intent(getApplicationContext(), ReceiptArchiveNew.class);
        startActivity(intent);
    }

    public void onAccountViewerClicked(View v) {
        Intent intent = new Intent(this, AccountViewerActivity.class);
        startActivity(intent);
    }

    /**
     * Deletes stored orders whose DUEDATE lies more than 360 minutes (6 hours) in the past. With a
     * due date of 08:00, at 14:01 the difference is 361 minutes and the file is deleted, while at
     * 14:00 it is kept. Future due dates give a negative difference and are kept.
     */
    private void deleteOldOrders() {
        String[] list = AppGlobals.AFS.storageListFiles("order_");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < list.length; i++) {
            try {
                // A file that cannot be parsed, or lacks DUEDATE, ID or _APECOMM, throws. That
                // file is skipped and kept, and the loop goes on with the next one.
                Document doc = AppGlobals.AFS.storageOpenXmlFile(list[i]);
                Date now = new Date();
                Date date = format.parse(doc.getElementsByTagName("DUEDATE").item(0).getTextContent());
                long diff = now.getTime() - date.getTime();
                long diffSeconds = diff / 1000;
                long diffMinutes = diffSeconds / 60;
                if (diffMinutes > 360) {
                    AppGlobals.AFS.storageDeleteFile("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), doc.getElementsByTagName("_APECOMM").item(0).getTextContent());
                    log.info("Order " + doc.getElementsByTagName("ID").item(0).getTextContent() + " deleted from local storage");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on each return to this screen. It refreshes the memo icon from today's calendar entry,
     * reinstalls the order-removal handlers, updates the views and the buttons, and fetches car
     * configuration again. Bulletins are counted only when enabled, and travels are posted to the
     * open shift.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The key is today's date formatted by ApeFormat.dateFormat(); any non-empty stored text
        // for it counts as a memo for today.
        if (!calendarPrefs.getString(ApeFormat.dateFormat().format(new Date()), "").isEmpty()) {
            if (memoButton != null)
                memoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mail_unread), null);
        } else {
            memoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        setOrderRemoveHandler();
        updateViews();
        setButtonsByConf();
        getCarConfs();
        if (AppGlobals.Conf.optBoolean("enableBulletins")) {
            setBulletinsUnreadNumber();
        }
        sendTravels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called when the user returns from the overlay settings screen. The result is only
        // logged, and the permission is checked again wherever it matters.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                log.debug("Permission to appear on top denied.");
            } else {
                log.debug("Permission to appear on top accepted.");
            }
        }
    }

    /**
     * Returns true and shows a dialog when storage holds an unfinished trip. The dialog's confirm
     * button opens MeterActivity. Callers use true to skip their own launch.
     */
    private boolean unfinishedTripFound() {
        if (AppGlobals.AFS.unfinishedTripFound()) {
            String title = getString(R.string.unfinished_trip_found_title);
            String message = getString(R.string.unfinished_trip_found_message);
            ApeAndroid.showDialog2Input(title, message, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(MainActivity.this, MeterActivity.class);
                    startActivity(i);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Send GetStatusBulletins request to server
     * and handle response to count the unread bulletins.
     */
    private void setBulletinsUnreadNumber() {
        AppGlobals.Comm.get("apecomm0").setBulletinsHandler(new IApeCommHandler() {
            @Override
            public void handleBulletins(String b) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document mainDoc = AppGlobals.AFS.readXmlDocument(b);
                    NodeList nodes = mainDoc.getElementsByTagName("Bulletin");
                    int unreadCounter = 0;
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Document doc = builder.newDocument();
                        Node node = nodes.item(i).cloneNode(true);
                        node = doc.adoptNode(node);
                        doc.appendChild(node);
                        // A missing or non-numeric id throws. The whole count is then abandoned
                        // and the button text stays as it was.
                        int bulletinId = Integer.valueOf(doc.getElementsByTagName("id").item(0).getTextContent());
                        if (AppGlobals.bulletinPrefs.getInt(String.valueOf(bulletinId), 0) == 0) {
                            unreadCounter++;
                        }
                    }
                    if (unreadCounter > 0) {
                        final int finalCounter = unreadCounter;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Button bulletinButton = findViewById(R.id.main_bulletins_button);
                                bulletinButton.setText(getString(R.string.bulletins) + " (" + finalCounter + ")");
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Button bulletinButton = findViewById(R.id.main_bulletins_button);
                                bulletinButton.setText(getString(R.string.bulletins));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            AppGlobals.Comm.get("apecomm0").getStatusBulletins();
        } catch (ApeCommException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update views that show TDS info and accept-button.
     * Also update the reservations counter and the break button.
     */
    private void updateViews() {
        // Posts to the UI thread so TDS, location and REST callbacks can call it from any thread.
        // The location text turns blue only when locations are loaded and orders are being
        // accepted, and red otherwise. Toggles are set only when they differ, which limits the
        // change listeners that fire.
        runOnUiThread(() -> {
            if (AppGlobals.TDS != null) {
                log.info("Updating views...");
                TextView tvLoc = findViewById(R.id.main_tdslocation);
                ToggleButton tbAccept = findViewById(R.id.main_accepttds);
                tvLoc.setTextColor(AppGlobals.TDS.isLocationsReady() && AppGlobals.TDS.isAcceptingOrders() ? Color.BLUE : Color.RED);
                if (AppGlobals.TDS.isAcceptingOrders() != tbAccept.isChecked()) {
                    tbAccept.setChecked(AppGlobals.TDS.isAcceptingOrders());
                }

                ((ToggleButton) findViewById(R.id.main_accept_fonecta)).setChecked(AppGlobals.TDS.isAccepting02TaksiOrders());
            }

            // A count above 0 goes into the button label through a format string, and 0 shows the
            // plain label.
            int count = ReservationListActivity.getReservationsListCount();
            Button button = findViewById(R.id.main_reservations_button);
            if (count > 0) {
                button.setText(getString(R.string.main_reservations_button_counter, count));
            } else {
                button.setText(getString(R.string.main_reservations_button));
            }

            // The break toggle and timer text follow driverOnBreak. The timer text is cleared only
            // when not on break, so a running break keeps its last shown time.
            ToggleButton btnBreak = findViewById(R.id.main_break);
            if (!driverOnBreak) {
                TextView tvTimerText = findViewById(R.id.break_timer);
                if (tvTimerText != null) {
                    tvTimerText.setText("");
                }
                if (btnBreak != null) {
                    btnBreak.setChecked(false);
                }
            } else {
                if (btnBreak != null) {
                    btnBreak.setChecked(true);
                }
            }
        });
    }

    /**
     * After confirmation it ends an active break and blocks the UI thread for one second. It then
     * marks the logout so onDestroy skips its teardown, stops the JWT timer, location, mailbox and
     * TDS, and turns off 02 acceptance. The shift is then ended through endShift, either directly
     * or after asking for the final kilometers when logoutKm is set.
     */
    @Override
    public void logOut(View view) {
        String title = getString(R.string.logout_button);
        String confirm = getString(R.string.logout_confirmation);
        ApeAndroid.showDialog2Input(title, confirm, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (driverOnBreak) {
                    endShiftBreak();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                di.dismiss();
                LoggingCheck = true;
                if (checkJWTTokensTimer != null) {
                    checkJWTTokensTimer.cancel();
                    checkJWTTokensTimer = null;
                }
                // The base activity's logout runs before the local services are stopped here.
                MainActivity.super.logOut(view);
                ApeLocationService.removeListener(MainActivity.this);
                if (locationIntent != null) {
                    stopService(locationIntent);
                    log.debug("Location service stopped.");
                    locationIntent = null;
                } else {
                    log.debug("Location service intent was null, cannot stop it");
                }
                try {
                    if (AppGlobals.TDS != null) AppGlobals.TDS.setAccepting02Taksi(false);
                } catch (ApeCommException e) {
                    e.printStackTrace();
                }

                if (AppGlobals.Mailbox != null) {
                    AppGlobals.Mailbox.stop();
                }
                if (AppGlobals.TDS != null) {
                    AppGlobals.TDS.stop();
                }

                try {
                    // getBoolean throws when logoutKm was never stored. getCarConfs stores it only
                    // for values 0 or 1. In that case the catch below finishes the activity
                    // without ending the shift.
                    if (AppGlobals.Conf.getBoolean("logoutKm")) {
                        Dialog dialog = new Dialog(MainActivity.this);
                        dialog.setTitle("Loppukilometrit");
                        dialog.setContentView(R.layout.dialog_logout_kms);
                        dialog.setCancelable(false);

                        Button buttonOk = dialog.findViewById(R.id.logout_kms_ok);
                        EditText kmsValue = dialog.findViewById(R.id.logout_kms_value);
                        SharedPreferences appPreferences = getSharedPreferences("", 0);
                        kmsValue.setText(appPreferences.getString("lastKmAmount", ""));

                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Blank input and values of 0 or below show the same toast and
                                // keep the dialog open, because it cannot be cancelled. For
                                // example "0" is refused and "125" is accepted.
                                if (kmsValue.getText().toString().trim().equals("")) {
                                    Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (Integer.parseInt(kmsValue.getText().toString()) <= 0) {
                                        Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The accepted value is stored in the session for the comm
                                        // stop and saved with commit() as the next default.
                                        // endShift runs only after this dialog closes.
                                        AppGlobals.Comm.get("apecomm0").getSessionInfo().logOutKilometers = Integer.valueOf(kmsValue.getText().toString());
                                        SharedPreferences.Editor writer = appPreferences.edit();
                                        writer.putString("lastKmAmount", kmsValue.getText().toString());
                                        writer.commit();
                                        log.info("Loppukilometrit: " + AppGlobals.Comm.get("apecomm0").getSessionInfo().logOutKilometers);
                                        dialog.dismiss();
                                        endShift();
                                    }
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        endShift();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }

    /**
     * Update location and own drive information and TDS area and accept icon, if appropriate.
     */
    @Override
    protected void updateIcons() {
        // Runs the base update first, then fills in TDS location, distance and automatic break
        // ending. The location text turns to the accepting color only when locations are loaded
        // and orders are accepted. Otherwise the color is left as updateViews last set it.
        super.updateIcons();
        if (AppGlobals.TDS != null) {
            TextView tvLoc = findViewById(R.id.main_tdslocation);
            if (!AppGlobals.TDS.isLocationsReady()) {
                tvLoc.setText(R.string.tds_loc_not_loaded);
            } else {
                tvLoc.setText(AppGlobals.TDS.getCurrentLocationName());
                if (AppGlobals.TDS.isAcceptingOrders()) {
                    tvLoc.setTextColor(getResources().getColor(R.color.apeTDSAccepting));
                }
            }
        }

        String dst;
        if (ApeLocationService.isOwn) {
            // Speed is rounded to whole km/h and distance shown with one decimal, using the device
            // locale. With 52.6 km/h and 3.14 km in own-drive mode the text is "53 km/h   3.1 km".
            // Otherwise the non-profit distance is shown.
            dst = Math.round(ApeLocationService.currentSpeed) + " km/h   " + String.format(Locale.getDefault(), "%.1f", ApeLocationService.ownDriveDistance) + " km";
            ((TextView) findViewById(R.id.main_distance_text)).setText(dst);
        } else {
            dst = Math.round(ApeLocationService.currentSpeed) + " km/h   " + String.format(Locale.getDefault(), "%.1f", ApeLocationService.nonProfitDistance) + " km";
            ((TextView) findViewById(R.id.main_distance_text)).setText(dst);
        }
        try {

            // Moving faster than 40 km/h during a confirmed break ends it automatically and tells
            // the driver. The break flag changes only in the REST callback, so later calls repeat
            // this until the server answers.
            if (ApeLocationService.currentSpeed > 40 && driverOnBreak) {
                endShiftBreak();
                ApeAndroid.showDialogOk("Tauko lopetettu!", "APE havaitsi ajoneuvon l\u00e4hteneen liikkeelle ja lopetti automaattisesti tauon. ", MainActivity.this);
            }

        } catch (Exception e) {
            log.error("Error in updateIcons: " + e.getMessage());
        }
    }

    @Override
    public void tds_handleOrderAccept(final String orderXml) {
        Activity a = this;

        // "FAIL" is the value meaning the order could not be assigned to this car. On Android 10
        // and later, an order arriving while the app is in the background without overlay
        // permission cannot be brought up. It is therefore declined on "apecomm0" using the ID
        // from its XML. Otherwise the order XML is passed to OrderAcceptActivity in editable mode.
        runOnUiThread(new Runnable() {
            public void run() {
                if (orderXml.equals("FAIL")) {
                    ApeAndroid.showDialogOk("Avoin tilaus", "Tilaus ehdittiin jo v\u00e4litt\u00e4\u00e4 toiselle vastaanottajalle tai ajoneuvo ei t\u00e4yt\u00e4 tilauksen lis\u00e4vaatimuksia.", a);
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !Settings.canDrawOverlays(getApplicationContext()) && ApeUtil.isAppInBackground()) {
                        try {
                            String orderId = "";
                            Document doc = AppGlobals.AFS.readXmlDocument(orderXml);
                            orderId = doc.getDocumentElement().getElementsByTagName("ID").item(0).getTextContent();
                            Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).sendDeclineTdsOrder(orderId);
                            log.info("AUTO DECLINE ORDER: " + orderId);
                        } catch (IOException | SAXException | ApeCommException e) {
                            log.error("Error auto declining order " + e);
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), OrderAcceptActivity.class);
                        intent.putExtra("fi.dallatra.ape.OrderAcceptXML", orderXml);
                        intent.putExtra("fi.dallatra.ape.OrderAcceptReadOnly", false);
                        a.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Ignored while an enter-station question is already open, so repeated station events do not
     * stack dialogs. Yes records the station and sets CAR_IN_STATION. Both answers clear the field
     * so the next station event can ask again.
     */
    @Override
    public void tds_handleEnterStation(final Poi poi) {
        if (mdlgEnterStation != null) {
            return;
        }
        Activity self = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String title = "Asemalle kirjautuminen";
                final String message = "Kirjaudutaanko asemalle " + poi.name + "?";
                mdlgEnterStation = ApeAndroid.showDialog2Input(title, message, self, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log.debug("enterStation: YES " + poi);
                        AppGlobals.TDS.setEnterStation(poi);
                        AppGlobals.TDS.setCarState(TDS.CAR_IN_STATION);
                        mdlgEnterStation = null;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log.debug("enterStation: NO " + poi);
                        mdlgEnterStation = null;
                    }
                });
            }
        });
    }

    /**
     * Acts only while the enter-station question is still unanswered. After a "yes" the field is
     * already null, so leaving does nothing here. The state is reset to available or on break,
     * depending on acceptance, unless the car is occupied or on its way to a customer.
     */
    @Override
    public void tds_handleLeaveStation() {
        if (mdlgEnterStation != null) {
            mdlgEnterStation.dismiss();
            mdlgEnterStation = null;
            if (AppGlobals.TDS != null && (AppGlobals.TDS.getCarState() != TDS.CAR_OCCUPIED && AppGlobals.TDS.getCarState() != TDS.CAR_ON_WAY_TO_CUSTOMER)) {
                AppGlobals.TDS.setCarState(AppGlobals.TDS.isAcceptingOrders() ? TDS.CAR_AVAILABLE : TDS.CAR_ON_BREAK);
            }
        }
    }

    @Override
    public void tds_updateViews() {
        updateViews();
    }

    /**
     * Location service callback.
     * Send car status and location to server.
     */
    @Override
    public void update() {
        // Each location update sets the car to available or on break based on acceptance. Cars
        // that are occupied, in a station or on their way to a customer keep their state.
        if (AppGlobals.TDS != null && AppGlobals.TDS.getCarState() != TDS.CAR_OCCUPIED && AppGlobals.TDS.getCarState() != TDS.CAR_IN_STATION && AppGlobals.TDS.getCarState() != TDS.CAR_ON_WAY_TO_CUSTOMER) {
            AppGlobals.TDS.setCarState(AppGlobals.TDS.isAcceptingOrders() ? TDS.CAR_AVAILABLE : TDS.CAR_ON_BREAK);
        }

        try {
            long elapsed = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastWaypointSendTime);
            boolean sendwpt = false;

            // A waypoint is due above 50 km/h after more than 30 s, above 20 km/h after more than
            // 40 s, or at any speed after more than 120 s. At 30 km/h, 35 s is not enough but 45 s
            // is.
            if ((ApeLocationService.currentSpeed > 50 && elapsed > 30) || (ApeLocationService.currentSpeed > 20 && elapsed > 40) || (elapsed > 120)) {
                sendwpt = true;
            }

            // Slowing from 2 km/h or more to below 2 triggers a waypoint once. lastWaypointSpeed
            // is updated on every call, so only the crossing update sends it.
            if (lastWaypointSpeed >= 2 && ApeLocationService.currentSpeed < 2) {
                sendwpt = true;
            }

            lastWaypointSpeed = ApeLocationService.currentSpeed;

            // Nothing is sent without a GPS fix, and the send time is not updated then. The first
            // update with a fix will therefore send. When no TDS exists, waypoints go to every
            // connection with CAR_AVAILABLE as state.
            if (ApeLocationService.hasGPSFix && sendwpt) {
                lastWaypointSendTime = System.currentTimeMillis();
                for (ApeComm c : AppGlobals.Comm.values()) {
                    c.sendWaypoint(ApeLocationService.latitude, ApeLocationService.longitude,
                            (AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : TDS.CAR_AVAILABLE),
                            ApeLocationService.currentSpeed, ApeLocationService.bearing);
                }
                log.debug("waypoint sent. speed: " + ApeLocationService.currentSpeed + ", state: " + AppGlobals.TDS.getCarState());
            }

            long elapsedIPOSGS = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastIPOSGSendTime);
            // Independent of the waypoint rules, a real-time IPOSG goes only to "apecomm0", at
            // most once every 20 s while there is a fix. ApeCommException from either send is
            // ignored, and other errors are logged.
            if (ApeLocationService.hasGPSFix && elapsedIPOSGS > 20) {
                Log.d(TAG, "IPOSG");
                lastIPOSGSendTime = System.currentTimeMillis();
                AppGlobals.Comm.get("apecomm0").sendRtIPOSG(
                        ApeLocationService.latitude, ApeLocationService.longitude,
                        ApeLocationService.currentSpeed, ApeLocationService.bearing);

            }
        } catch (ApeCommException e1) {
        } catch (Exception e) {
            log.error("backgroundThread: " + e.getMessage());
        }
    }

    /**
     * Check every second if all files in the APE communications queue
     * directory have been sent to server. If so, consider startup complete.
     */
    public void queueCounter() {
        // Runs on the countdown Timer thread. Once the queue directory is empty, it requests the
        // SQLite update from the database's last timestamp and the orders digest. It then marks
        // startup done and cancels the timer. A failed update request skips ordersDigest but still
        // ends the polling.
        if (!updateDoneAfterQueueSent) {
            if (queueDir.listFiles().length == 0) {
                try {
                    AppGlobals.Comm.get("apecomm0").getSQLiteUpdate(AppGlobals.Database.getLastUpdateTimestamp());
                    ordersDigest();
                } catch (ApeCommException e) {
                    e.printStackTrace();
                }

                updateDoneAfterQueueSent = true;
                queueSendCountdownTimer.cancel();
                queueSendCountdownTimer.purge();
                queueSendCountdownTimer = null;
                log.debug(filesToSend + " files sent.");
            }
        }
    }

    public void launchSignboardActivity(View view) {
        Intent i = new Intent(getApplicationContext(), LinjakilpiActivity.class);
        startActivity(i);
    }

    public void onRefund(View v) {
        Intent intent = new Intent(getApplicationContext(), RefundActivity.class);
        startActivity(intent);
    }

    public void launchBulletins(View v) {
        Intent intent = new Intent(getApplicationContext(), BulletinsActivity.class);
        startActivity(intent);
    }

    public void launchCarpool(View v) {
        // The carpool screen opens only when no unfinished trip exists and the group taxi
        // configuration flag is on; otherwise the click has no effect besides the unfinished-trip
        // dialog.
        if (!unfinishedTripFound() && AppGlobals.Conf.optBoolean("enableGroupTaxi")) {
            Intent intent = new Intent(getApplicationContext(), CarpoolActivity.class);
            startActivity(intent);
        }
    }

    public void launchMemo(View v) {
        Intent intent = new Intent(getApplicationContext(), MemoActivity.class);
        startActivity(intent);
    }

    /**
     * With more than four fee labels, it builds one button for each label from index 4 on and
     * passes that index as the passenger value. With six labels, buttons for indices 4 and 5 are
     * created. With four or fewer, the click does nothing.
     */
    public void onOthersClicked(View v) {
        if (!unfinishedTripFound()) {
            if (FeeTable.getFeeLabels().size() > 4) {
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_other_passengers);
                LinearLayout layout = dialog.findViewById(R.id.dialog_other_passengers_layout);
                dialog.setTitle(getString(R.string.choose_passenger_count));
                for (int i = 4; i < FeeTable.getFeeLabels().size(); i++) {
                    Button btn = new Button(this);
                    btn.setText(FeeTable.getFeeLabels().get(i));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                    int finalI = i;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMittariajoNumbersClicked(finalI);
                            dialog.dismiss();
                        }
                    });
                    layout.addView(btn);
                }
                dialog.show();
            }
        }
    }

    /**
     * Empty or blank text shows a toast and keeps the dialog open. Otherwise the color is read
     * from the checked radio button's ColorDrawable background and passed as an int with the text
     * to SignActivity.
     */
    public void onNameBoardClicked(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.give_nameboard_text));
        dialog.setContentView(R.layout.dialog_nameboard);
        Button okBtn = dialog.findViewById(R.id.nameboard_ok);
        Button cancelBtn = dialog.findViewById(R.id.nameboard_cancel);
        final EditText nameboardText = dialog.findViewById(R.id.nameboard_text);
        final RadioGroup textColors = dialog.findViewById(R.id.nameboard_colors);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameboardText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.empty_text_error, Toast.LENGTH_SHORT).show();
                } else {
                    RadioButton radioButton = dialog.findViewById(textColors.getCheckedRadioButtonId());
                    int colorCode = ((ColorDrawable) radioButton.getBackground()).getColor();
                    Intent i = new Intent(MainActivity.this, SignActivity.class);
                    i.putExtra("nameboardText", nameboardText.getText().toString());
                    i.putExtra("textColor", colorCode);
                    startActivity(i);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Width is set after show(), at 90% of the screen width. A 1080 px wide screen gives 972
        // px.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Each button follows its configuration flag, and a missing flag counts as false. The receipt
     * archive and reports buttons also stay disabled whenever the session hides prices.
     */
    private void setButtonsByConf() {
        if (AppGlobals.Conf.optBoolean("enableReceiptArchive") && !AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
            findViewById(R.id.main_receipt_archive_button).setEnabled(true);
        } else {
            findViewById(R.id.main_receipt_archive_button).setEnabled(false);
        }
        if (AppGlobals.Conf.optBoolean("enableReports") && !AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
            findViewById(R.id.main_account_viewer_button).setEnabled(true);
        } else {
            findViewById(R.id.main_account_viewer_button).setEnabled(false);
        }
        if (AppGlobals.Conf.optBoolean("enableMemo")) {
            findViewById(R.id.main_memo_button).setEnabled(true);
        } else {
            findViewById(R.id.main_memo_button).setEnabled(false);
        }
        if (AppGlobals.Conf.optBoolean("enableBulletins")) {
            findViewById(R.id.main_bulletins_button).setEnabled(true);
        } else {
            findViewById(R.id.main_bulletins_button).setEnabled(false);

        }
    }

    private void checkVisibilities() {
        // Only the value 1 shows a button. A missing key gives 0 and hides it with INVISIBLE,
        // which keeps the layout space.
        findViewById(R.id.main_openordersbtn).setVisibility(AppGlobals.Conf.optInt("visibility_open_orders") == 1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.main_preorders_button).setVisibility(AppGlobals.Conf.optInt("visibility_pre_orders") == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void getCarConfs() {
        // Reads the first car configuration object and copies each setting into AppGlobals.Conf.
        // Car-level keys take priority over company-level ones. Text fields need a non-blank
        // value. Switch fields change only for 0 or 1, and other values keep the current setting.
        // The configuration is then saved and the meter buttons relabelled.
        VolleyRequests.getCarConf(new VolleyRequests.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                if (result.length() > 0) {
                    try {
                        log.info("Conf found:");
                        log.info(result.toString());
                        JSONObject car = result.getJSONObject(0);
                        // For example, a blank car_company_name with company_name set stores the
                        // company value. If both are blank or null, cCompanyName keeps its
                        // previous value.
                        if (!car.isNull("car_company_name") && !car.optString("car_company_name").trim().isEmpty()) {
                            AppGlobals.Conf.put("cCompanyName", car.optString("car_company_name"));
                        } else if (!car.isNull("company_name") && !car.optString("company_name").trim().isEmpty()) {
                            AppGlobals.Conf.put("cCompanyName", car.optString("company_name"));
                        }

                        if (!car.isNull("car_company_phone") && !car.optString("car_company_phone").trim().isEmpty()) {
                            AppGlobals.Conf.put("cPhone", car.optString("car_company_phone"));
                        } else if (!car.isNull("company_phone") && !car.optString("company_phone").trim().isEmpty()) {
                            AppGlobals.Conf.put("cPhone", car.optString("company_phone"));
                        }

                        if (!car.isNull("car_company_email") && !car.optString("car_company_email").trim().isEmpty()) {
                            AppGlobals.Conf.put("cEmail", car.optString("car_company_email"));
                        } else if (!car.isNull("company_email") && !car.optString("company_email").trim().isEmpty()) {
                            AppGlobals.Conf.put("cEmail", car.optString("company_email"));
                        }

                        if (!car.isNull("car_company_id") && !car.optString("car_company_id").trim().isEmpty()) {
                            AppGlobals.Conf.put("cCompanyId", car.optString("car_company_id"));
                        } else if (!car.isNull("company_id") && !car.optString("company_id").trim().isEmpty()) {
                            AppGlobals.Conf.put("cCompanyId", car.optString("company_id"));
                        }

                        if (!car.isNull("car_auto_accept")) {
                            if (car.optInt("car_auto_accept") == 0) {
                                AppGlobals.Conf.put("autoAccept", false);
                            } else if (car.optInt("car_auto_accept") == 1) {
                                AppGlobals.Conf.put("autoAccept", true);
                            }
                        } else if (!car.isNull("auto_accept")) {
                            if (car.optInt("auto_accept") == 0) {
                                AppGlobals.Conf.put("autoAccept", false);
                            } else if (car.optInt("auto_accept") == 1) {
                                AppGlobals.Conf.put("autoAccept", true);
                            }
                        }

                        ApeComm comm = AppGlobals.Comm.get("apecomm0");
                        // A session that hides prices always turns the receipt archive off,
                        // whatever the car or company setting says; reports below follow the same
                        // rule.
                        if (comm.getSessionInfo().hidePrices) {
                            AppGlobals.Conf.put("enableReceiptArchive", false);
                            findViewById(R.id.main_receipt_archive_button).setEnabled(false);
                        } else if (!car.isNull("car_receipt_archive")) {
                            if (car.optInt("car_receipt_archive") == 1) {
                                AppGlobals.Conf.put("enableReceiptArchive", true);
                                findViewById(R.id.main_receipt_archive_button).setEnabled(true);
                            } else if (car.optInt("car_receipt_archive") == 0) {
                                AppGlobals.Conf.put("enableReceiptArchive", false);
                                findViewById(R.id.main_receipt_archive_button).setEnabled(false);
                            }
                        } else if (!car.isNull("receipt_archive")) {
                            if (car.optInt("receipt_archive") == 1) {
                                AppGlobals.Conf.put("enableReceiptArchive", true);
                                findViewById(R.id.main_receipt_archive_button).setEnabled(true);
                            } else if (car.optInt("receipt_archive") == 0) {
                                AppGlobals.Conf.put("enableReceiptArchive", false);
                                findViewById(R.id.main_receipt_archive_button).setEnabled(false);
                            }
                        }

                        if (comm.getSessionInfo().hidePrices) {
                            AppGlobals.Conf.put("enableReports", false);
                            findViewById(R.id.main_account_viewer_button).setEnabled(false);
                        } else if (!car.isNull("car_reports")) {
                            if (car.optInt("car_reports") == 1) {
                                AppGlobals.Conf.put("enableReports", true);
                                findViewById(R.id.main_account_viewer_button).setEnabled(true);
                            } else if (car.optInt("car_reports") == 0) {
                                AppGlobals.Conf.put("enableReports", false);
                                findViewById(R.id.main_account_viewer_button).setEnabled(false);
                            }
                        } else if (!car.isNull("reports")) {
                            if (car.optInt("reports") == 1) {
                                AppGlobals.Conf.put("enableReports", true);
                                findViewById(R.id.main_account_viewer_button).setEnabled(true);
                            } else if (car.optInt("reports") == 0) {
                                AppGlobals.Conf.put("enableReports", false);
                                findViewById(R.id.main_account_viewer_button).setEnabled(false);
                            }
                        }

                        if (!car.isNull("car_bulletins")) {
                            if (car.optInt("car_bulletins") == 1) {
                                AppGlobals.Conf.put("enableBulletins", true);
                                findViewById(R.id.main_bulletins_button).setEnabled(true);
                            } else if (car.optInt("car_bulletins") == 0) {
                                AppGlobals.Conf.put("enableBulletins", false);
                                findViewById(R.id.main_bulletins_button).setEnabled(false);
                            }
                        } else if (!car.isNull("bulletins")) {
                            if (car.optInt("bulletins") == 1) {
                                AppGlobals.Conf.put("enableBulletins", true);
                                findViewById(R.id.main_bulletins_button).setEnabled(true);
                            } else if (car.optInt("bulletins") == 0) {
                                AppGlobals.Conf.put("enableBulletins", false);
                                findViewById(R.id.main_bulletins_button).setEnabled(false);
                            }
                        }

                        if (!car.isNull("car_memo")) {
                            if (car.optInt("car_memo") == 1) {
                                AppGlobals.Conf.put("enableMemo", true);
                                findViewById(R.id.main_memo_button).setEnabled(true);
                            } else if (car.optInt("car_memo") == 0) {
                                AppGlobals.Conf.put("enableMemo", false);
                                findViewById(R.id.main_memo_button).setEnabled(false);
                            }
                        } else if (!car.isNull("memo")) {
                            if (car.optInt("memo") == 1) {
                                AppGlobals.Conf.put("enableMemo", true);
                                findViewById(R.id.main_memo_button).setEnabled(true);
                            } else if (car.optInt("memo") == 0) {
                                AppGlobals.Conf.put("enableMemo", false);
                                findViewById(R.id.main_memo_button).setEnabled(false);
                            }
                        }

                        if (!car.isNull("car_custom_billing")) {
                            if (car.optInt("car_custom_billing") == 1) {
                                AppGlobals.Conf.put("customBilling", true);
                            } else if (car.optInt("car_custom_billing") == 0) {
                                AppGlobals.Conf.put("customBilling", false);
                            }
                        } else if (!car.isNull("custom_billing")) {
                            if (car.optInt("custom_billing") == 1) {
                                AppGlobals.Conf.put("customBilling", true);
                            } else if (car.optInt("custom_billing") == 0) {
                                AppGlobals.Conf.put("customBilling", false);
                            }
                        }

                        if (!car.isNull("car_logout_km")) {
                            if (car.optInt("car_logout_km") == 1) {
                                AppGlobals.Conf.put("logoutKm", true);
                            } else if (car.optInt("car_logout_km") == 0) {
                                AppGlobals.Conf.put("logoutKm", false);
                            }
                        } else if (!car.isNull("logout_km")) {
                            if (car.optInt("logout_km") == 1) {
                                AppGlobals.Conf.put("logoutKm", true);
                            } else if (car.optInt("logout_km") == 0) {
                                AppGlobals.Conf.put("logoutKm", false);
                            }
                        }

                        if (!car.isNull("car_kalusto_query")) {
                            if (car.optInt("car_kalusto_query") == 1) {
                                AppGlobals.Conf.put("kalustoQuery", true);
                            } else if (car.optInt("car_kalusto_query") == 0) {
                                AppGlobals.Conf.put("kalustoQuery", false);
                            }
                        } else if (!car.isNull("kalusto_query")) {
                            if (car.optInt("kalusto_query") == 1) {
                                AppGlobals.Conf.put("kalustoQuery", true);
                            } else if (car.optInt("kalusto_query") == 0) {
                                AppGlobals.Conf.put("kalustoQuery", false);
                            }
                        }

                        // Numeric settings are copied as given, with no range check.
                        // initialFeeType is left unchanged when both keys are null.
                        if (!car.isNull("car_initial_fee_type")) {
                            AppGlobals.Conf.put("initialFeeType", car.optInt("car_initial_fee_type"));
                        } else if (!car.isNull("initial_fee_type")) {
                            AppGlobals.Conf.put("initialFeeType", car.optInt("initial_fee_type"));
                        }

                        if (!car.isNull("car_cancel_trip")) {
                            if (car.optInt("car_cancel_trip") == 1) {
                                AppGlobals.Conf.put("enableCancelTrip", true);
                            } else if (car.optInt("car_cancel_trip") == 0) {
                                AppGlobals.Conf.put("enableCancelTrip", false);
                            }
                        } else if (!car.isNull("cancel_trip")) {
                            if (car.optInt("cancel_trip") == 1) {
                                AppGlobals.Conf.put("enableCancelTrip", true);
                            } else if (car.optInt("cancel_trip") == 0) {
                                AppGlobals.Conf.put("enableCancelTrip", false);
                            }
                        }

                        if (!car.isNull("car_order_time_limit")) {
                            if (car.optInt("car_order_time_limit") == 1) {
                                AppGlobals.Conf.put("orderStartTimeLimit", true);
                            } else if (car.optInt("car_order_time_limit") == 0) {
                                AppGlobals.Conf.put("orderStartTimeLimit", false);
                            }
                        } else if (!car.isNull("order_time_limit")) {
                            if (car.optInt("order_time_limit") == 1) {
                                AppGlobals.Conf.put("orderStartTimeLimit", true);
                            } else if (car.optInt("order_time_limit") == 0) {
                                AppGlobals.Conf.put("orderStartTimeLimit", false);
                            } else {
                                log.debug("Unknown value for orderStartTimeLimit");
                            }
                        }

                        if (!car.isNull("car_mobile_payment")) {
                            if (car.optInt("car_mobile_payment") == 1) {
                                AppGlobals.Conf.put("mobilePayment", true);
                            } else if (car.optInt("car_mobile_payment") == 0) {
                                AppGlobals.Conf.put("mobilePayment", false);
                            }
                        } else if (!car.isNull("mobile_payment")) {
                            if (car.optInt("mobile_payment") == 1) {
                                AppGlobals.Conf.put("mobilePayment", true);
                            } else if (car.optInt("mobile_payment") == 0) {
                                AppGlobals.Conf.put("mobilePayment", false);
                            } else {
                                log.debug("Unknown value for mobilePayment");
                            }
                        }

                        if (!car.isNull("car_start_address")) {
                            if (car.optInt("car_start_address") == 1) {
                                AppGlobals.Conf.put("showStartAddressInLists", true);
                            } else if (car.optInt("car_start_address") == 0) {
                                AppGlobals.Conf.put("showStartAddressInLists", false);
                            }
                        } else if (!car.isNull("start_address")) {
                            if (car.optInt("start_address") == 1) {
                                AppGlobals.Conf.put("showStartAddressInLists", true);
                            } else if (car.optInt("start_address") == 0) {
                                AppGlobals.Conf.put("showStartAddressInLists", false);
                            } else {
                                log.debug("Unknown value for showStartAddressInLists");
                            }
                        }

                        if (!car.isNull("car_drivinglist_today")) {
                            if (car.optInt("car_drivinglist_today") == 1) {
                                AppGlobals.Conf.put("drivingListTodayOnly", true);
                            } else if (car.optInt("car_drivinglist_today") == 0) {
                                AppGlobals.Conf.put("drivingListTodayOnly", false);
                            }
                        } else if (!car.isNull("drivinglist_today")) {
                            if (car.optInt("drivinglist_today") == 1) {
                                AppGlobals.Conf.put("drivingListTodayOnly", true);
                            } else if (car.optInt("drivinglist_today") == 0) {
                                AppGlobals.Conf.put("drivingListTodayOnly", false);
                            } else {
                                log.debug("Unknown value for drivingListTodayOnly");
                            }
                        }

                        // Unlike the switch fields, these settings fall back to a fixed default
                        // when neither key is present: meterType 1, changeSumVisible 0, and 1 for
                        // both visibility settings.
                        if (!car.isNull("car_meter_type")) {
                            AppGlobals.Conf.put("meterType", car.optInt("car_meter_type"));
                        } else if (!car.isNull("company_meter_type")) {
                            AppGlobals.Conf.put("meterType", car.optInt("company_meter_type"));
                        } else {
                            AppGlobals.Conf.put("meterType", 1);
                        }

                        if (!car.isNull("car_change_sum_visible")) {
                            AppGlobals.Conf.put("changeSumVisible", car.optInt("car_change_sum_visible"));
                        } else if (!car.isNull("company_change_sum_visible")) {
                            AppGlobals.Conf.put("changeSumVisible", car.optInt("company_change_sum_visible"));
                        } else {
                            AppGlobals.Conf.put("changeSumVisible", 0);
                        }

                        if (!car.isNull("car_visibility_pre_orders")) {
                            AppGlobals.Conf.put("visibility_pre_orders", car.optInt("car_visibility_pre_orders"));
                        } else if (!car.isNull("company_visibility_pre_orders")) {
                            AppGlobals.Conf.put("visibility_pre_orders", car.optInt("company_visibility_pre_orders"));
                        } else {
                            AppGlobals.Conf.put("visibility_pre_orders", 1);
                        }

                        if (!car.isNull("car_visibility_open_orders")) {
                            AppGlobals.Conf.put("visibility_open_orders", car.optInt("car_visibility_open_orders"));
                        } else if (!car.isNull("company_visibility_open_orders")) {
                            AppGlobals.Conf.put("visibility_open_orders", car.optInt("company_visibility_open_orders"));
                        } else {
                            AppGlobals.Conf.put("visibility_open_orders", 1);
                        }
                        // The visibility settings just stored are applied right away, then the
                        // whole configuration is saved to storage.
                        checkVisibilities();
                        AppGlobals.saveClientConf();
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.error("Error getting company conf: " + e.getMessage());
                    }
                } else {
                    log.info("Car conf not found.");
                }
                // The buttons are looked up again and relabelled even when no configuration was
                // found or parsing failed, using the stored meterType with 1 as default.
                button12 = findViewById(R.id.main_12_button);
                button34 = findViewById(R.id.main_34_button);
                button56 = findViewById(R.id.main_56_button);
                button78 = findViewById(R.id.main_78_button);
                runOnUiThread(() -> {
                    // meterType 1 labels the buttons "1 - 2" and "3 - 4", and type 2 labels them
                    // "1 - 4" and "5 - 8". Both hide the other two buttons. Any other type leaves
                    // labels and visibility unchanged.
                    if (AppGlobals.Conf.optInt("meterType", 1) == 1) {
                        button12.setText("1 - 2");
                        button34.setText("3 - 4");
                        button56.setVisibility(View.GONE);
                        button78.setVisibility(View.GONE);
                    } else if (AppGlobals.Conf.optInt("meterType", 1) == 2) {
                        button56.setVisibility(View.GONE);
                        button78.setVisibility(View.GONE);
                        button12.setText("1 - 4");
                        button34.setText("5 - 8");
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("testiii", "error: " + error.toString());
            }
        }, this);
    }

    /**
     * Back does nothing, so this screen can be left only through logOut or when the system
     * destroys it.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Returns true only for one exact company name, Monday to Friday, when the hour is 6 to 15.
     * Friday 15:59 gives true; 16:00 or any time on Saturday gives false.
     */
    public boolean KemiCheck(String companyName) {
        boolean isValid = false;
        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        log.debug("Company name: " + companyName);
        if (companyName.equals("Northwind Cabs")) {
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                if (currentHour >= 6 && currentHour <= 15) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Removes the stored token so the next session cannot reuse it. apply() writes asynchronously.
     */
    private void removeJwt() {
        SharedPreferences.Editor editor = AppGlobals.commPrefs.edit();
        editor.remove("jwt");
        editor.apply();
    }

    /**
     * Asks only on Android 10 and later when overlay permission is missing. Without it,
     * tds_handleOrderAccept declines orders that arrive while the app is in the background. The
     * result is only logged in onActivityResult.
     */
    private void requestPermissionToBringToFront() {
        // Android 10 and above need the overlay permission to bring the app to the front
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !Settings.canDrawOverlays(getApplicationContext())) {
            log.debug("Android 10, asking for permission to appear on top");
            String title = getString(R.string.permission_to_front_title);
            String message = getString(R.string.permission_to_front_message);
            ApeAndroid.showDialog2Input(title, message, this, (di, i) -> {
                Intent i2 = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(i2, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }, (di, i) -> {
                log.debug("Denied to open settings");
            });
        }
    }

    /**
     * Posts this shift's travels using the id of the shift open in the session, together with the
     * stored JWT model. Without an open shift nothing is sent and an error is logged.
     */
    private void sendTravels() {
        ShiftApiService shiftApiService = new ShiftApiService();
        DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
        ApeComm.SessionInfo sessionInfo = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
        if (sessionInfo.driverShiftSession != null) {
            shiftApiService.postTravel(new ShiftApiService.PostTravelCallBack() {
                @Override
                public void onSuccess(DriverShiftTravelCollection result) {
                    log.info("Sent succesfully travels to shift");
                }

                @Override
                public void onError(VolleyError error) {
                    log.error("Error sending travels to shift: " + error.getMessage());
                }

                @Override
                public void onError(Exception error) {
                    log.error("Error sending travels to shift: " + error.getMessage());
                }
            }, jwtTokenVariables, sessionInfo.driverShiftSession.getId());
        } else {
            log.error("DriverShiftSession is null, cannot send travels to shift");
        }
    }

    /**
     * Holds a name and an id. CustomAdapter displays only the name.
     */
    private class KalustoFeature {
        String name;
        int id;
    }

    /**
     * List rows in multiple-choice style. Rows checked in the list field are given the red item
     * background, and the others are made fully transparent.
     */
    private class CustomAdapter extends ArrayAdapter<KalustoFeature> {
        public CustomAdapter(Context context, int textViewResourceId, List<KalustoFeature> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getCount() {
            // Reads the outer field, not the list given to the constructor, so both must hold the
            // same items.
            return kalustoFeatures.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View container = convertView;

            if (container == null) {
                LayoutInflater li = LayoutInflater.from(this.getContext());
                // A recycled row is reused as is; a new one is inflated only when none is given.
                container = li.inflate(android.R.layout.select_dialog_multichoice, parent, false);
            }

            TextView tv = container.findViewById(android.R.id.text1);
            tv.setText(kalustoFeatures.get(position).name);

            if (list != null) {
                if (list.isItemChecked(position)) {
                    tv.setBackgroundColor(getResources().getColor(R.color.apeLVItemBackgroundRed, getTheme()));
                } else {
                    tv.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
            return tv;
        }
    }
}
