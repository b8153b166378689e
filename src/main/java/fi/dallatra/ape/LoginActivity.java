/*
 * Runs the app's start screen: it keeps the login form disabled until the runtime permissions are
 * granted, loads car identity from AppGlobals.Conf, and starts one login per ApeComm connection,
 * opening MainActivity once every connection has reported success. onCreate builds the permission
 * list for the API level, starts a one-second polling runnable that toggles the form, initialises
 * AppGlobals and sends a first run to CompanyRegistration. Menu items and dialogs write printer,
 * card-terminal and car settings into AppGlobals.Conf and persist them with saveClientConf. Child
 * activities report back through onActivityResult, keyed by the ACTIVITYRESULT_ codes and request
 * code 88.
 */
package fi.dallatra.ape;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.android.volley.VolleyError;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.cardpay.PaymentTerminalInfoPackage;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.comm.IConnectionHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.volley.VolleyRequests;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends AppCompatActivity {
    /**
     * Used both as the log4j logger name and as the tag for android.util.Log calls.
     */
    private static final String TAG = "LoginActivity";
    /**
     * Endpoint that OnManagementClick queries with the registration code to fetch the company
     * data.
     */
    private static final String URL_SEND_MASTER = "https://intranet.example/intra/ajax/kunta/hae_mastertiedot.php";
    /**
     * Request code shared by every requestPermissions call in this activity;
     * onRequestPermissionsResult reacts only to this code.
     */
    private static final int PERMISSION_ALL = 99;

    /**
     * Request code for MainActivity; onActivityResult treats its return as a logout whatever the
     * resultCode is.
     */
    static final int ACTIVITYRESULT_LOGOUT = 1;
    /**
     * Request code for BluetoothActivity; on RESULT_OK onActivityResult reads the chosen printer
     * address from its result.
     */
    static final int ACTIVITYRESULT_BLUETOOTH = 2;
    /**
     * Request code for the test card payment; on RESULT_OK onActivityResult prints the returned
     * receipt text.
     */
    static final int ACTIVITYRESULT_TEST_PAYMENT_NETS = 3;

    /**
     * prefs is the unnamed preference file holding companyRegistered, lastKmAmount and the
     * debug-build default credentials; commPrefs receives the values of the last login attempt.
     */
    private SharedPreferences prefs, commPrefs, offlinePrefs, kalustoPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Logger log;

    /**
     * Set when OnLoginClick starts connecting and cleared by the first connection event or by
     * cancelling the progress dialog; while set, further login taps are ignored.
     */
    private boolean loginInProgress;
    /**
     * Read inside the worker thread of OnManagementClick, so it holds the code typed in the most
     * recent management dialog.
     */
    private String regCode;
    private Timer timer;
    /**
     * bgHandler drives the payment-terminal icon refresh; bgHandlerPermission reschedules the
     * permission check until all permissions are granted.
     */
    private Handler bgHandler,bgHandlerPermission;
    private Runnable bgRunnable,bgRunnablePermission;
    private Menu menu;
    private int themeAtLogin;
    private boolean allowOfflineLogins = false;
    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day.
     */
    static final long OFFLINE_LOGIN_24H = 86400000;
    /**
     * Filled in onCreate from the API level before any method reads it.
     */
    String[] PERMISSIONS = null;
    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stays false only when onCreate finishes the activity at the relaunch check; onResume,
     * onPause and onCreateOptionsMenu then skip work that needs the handlers and views set up
     * later in onCreate.
     */
    private boolean permissionsOk=false;

    /**
     * The grant count is only logged; the activity is recreated only when every entry of
     * PERMISSIONS is now granted, so a partial grant leaves the form disabled by the polling
     * runnable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_ALL: {
                if (grantResults.length > 0) {
                    int grantCount = 0;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            grantCount++;
                    }
                    log.debug("User granted " + grantCount + " permissions out of " + grantResults.length);

                    // Recreating reruns onCreate, which now takes the granted branch with the
                    // background-location, battery and overlay prompts.
                    if(hasPermissions(this,PERMISSIONS)) {
                        recreate();
                    }
                } else
                    recreate();
                return;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // API levels 31 and up add the Bluetooth connect and scan permissions; this branch and the
        // next build the same list.
        if (Build.VERSION.SDK_INT > 31 ) {
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN};

        }else if(Build.VERSION.SDK_INT == 31 ){
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN};

        }else if(Build.VERSION.SDK_INT >= 30){
            // On API 30 only foreground location is requested in the batch; background location is
            // asked for separately once the batch is granted.
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }else if(Build.VERSION.SDK_INT >= 29){
            // On API 29 background location is requested together with foreground location in the
            // same batch.
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }else{
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }



        super.onCreate(savedInstanceState);
        // Configured before the Logger is fetched so the logger writes through the file setup.
        ConfigureLog4J.configure(getApplicationContext()); // set up global file logger
        log = Logger.getLogger(TAG);
        // When the launcher starts this activity while the task already holds others, this extra
        // instance is finished so the existing task resumes; permissionsOk then stays false.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            Log.wtf("launchmode","Resuming app and login activity not taskroot, finishing it and resuming...");
            finish();
            return;
        }
        // The theme is set before setContentView so the inflated layout uses it.
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_login);

        // Lets the layout extend behind the system bars instead of being inset by the window.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // on some versions of Android, need permissions to run the app.


        PermissionCheckBackgroundHandler();
        // Must follow setContentView because the runnable's views are looked up there; running it
        // once sets the form state at once and, if permissions are missing, starts the one-second
        // polling.
        bgRunnablePermission.run();
        // Without the permissions a full-screen dialog explains the need and its button issues the
        // system request, answered in onRequestPermissionsResult.
        if (!hasPermissions(this, PERMISSIONS)) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fullscreen_dialog_permission_screen);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Button btnDialogAgree = (Button) dialog.findViewById(R.id.AgreeButton);
            dialog.show();
            btnDialogAgree.setOnClickListener(e2 -> {
                log.debug("Permissions not granted, asking for more permissions:");
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                dialog.cancel();
            });
        }else {
            // Q is API 29, the first level with a separate background-location permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                log.debug("Detected device api level > 29");


                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The app's own explanation dialog and the follow-up request appear only when
                    // the system reports that a rationale should be shown; otherwise nothing is
                    // requested here.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        log.debug("Not needed to inform user for background location");
                        ApeAndroid.showDialog2Input("Lupa käyttää laitteen sijaintia myös taustalla", "Annathan APE:lle luvan käyttää sijaintia aina kun mahdollista! APE tarvitsee laitteen sijainnin myös APE:n ollessa taustalla.", this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                log.debug("Asking background location permission");
                                String[] MY_PERMISSIONS = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};

                                ActivityCompat.requestPermissions(LoginActivity.this, MY_PERMISSIONS, PERMISSION_ALL);
                            }
                        });
                    }
                } else {

                    log.debug("background location permitted");
                }
            } else {
                log.debug("Detected buld version lower than 29, not asking for background location permission");
            }

            // Asks the system to exempt the app from battery optimisation; request code 88 makes
            // onActivityResult recreate the activity on RESULT_OK.
            if (!isIgnoringBatteryOptimizations()){
                String packageName = getApplicationContext().getPackageName();
                Intent batteryIntent = new Intent();
                batteryIntent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:"+packageName));
                startActivityForResult(batteryIntent, 88);
            }
            requestPermissionToBringToFront();
        }
        // Set on every path that gets past the relaunch check, whether or not the permissions are
        // granted.
        permissionsOk=true;

            try {
                // AppGlobals must be initialised before Conf is used; any exception in this block
                // is only logged and onCreate continues with the management-button check.
                AppGlobals.initialize(this);
                //force tmcp port to 6662
                AppGlobals.Conf.put("tmcpPort",6662);
                AppGlobals.saveClientConf();

                // Creates bgHandler and its runnable before the first-run redirect; onResume posts
                // the runnable and onPause removes it.
                backgroundHandler();
                prefs = this.getSharedPreferences("", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                // Until the company is registered, the activity hands over to CompanyRegistration
                // and finishes without loading the login form.
                if (!prefs.getBoolean("companyRegistered", false)) { // first run: the company code comes first
                    startActivity(new Intent(this, CompanyRegistration.class));
                    finish();
                    return;
                }
                commPrefs = this.getSharedPreferences("comm", Context.MODE_PRIVATE);
                offlinePrefs = this.getSharedPreferences("offlineLogin", Context.MODE_PRIVATE);
                // The car registration is shown on a button; tapping it opens the car registration
                // dialog in OnCarRegClick.
                Button btnCarReg = (Button) findViewById(R.id.editTextCarReg);
                // getString throws JSONException when carReg is missing, which skips prefilling
                // the remaining fields.
                btnCarReg.setText(AppGlobals.Conf.getString("carReg"));
                ((EditText) findViewById(R.id.editTextUserId)).setText(prefs.getString("defaultUserId", ""));
                ((EditText) findViewById(R.id.editTextUserPIN)).setText(prefs.getString("defaultUserPIN", ""));
                ((EditText) findViewById(R.id.login_kilometers_field)).setText(prefs.getString("lastKmAmount", ""));
            }
            catch(Exception ex) {
                Log.e(TAG, "AppGlobals.installAppDirectories", ex);
            }

        // optBoolean yields false when the key is absent, so the management button is hidden
        // unless the config turns it on.
        if(!AppGlobals.Conf.optBoolean("enableManagement")){
            View button = findViewById(R.id.login_management_button);
            button.setVisibility(View.GONE);

        }else{
            View button = findViewById(R.id.login_management_button);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the status runnable without posting it. While AppGlobals.NetsPCI exists, it sets the
     * terminal menu icon to check when connected, no_entry after a fatal failure and warning
     * otherwise, then reposts itself after 1000 ms; once NetsPCI is null the loop stops until the
     * next onResume.
     */
    private void backgroundHandler() {
        Log.wtf("hey","background handler started");
        bgHandler = new Handler();
        bgRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppGlobals.NetsPCI != null) {
                    if(AppGlobals.NetsPCI.isConnected()) {
                        // menu is the instance stored by onCreateOptionsMenu.
                        menu.findItem(R.id.action_paymentterminal_icon).setIcon(R.drawable.check);
                    }
                    else {
                        if (AppGlobals.NetsPCI.failedFatally()) {
                            menu.findItem(R.id.action_paymentterminal_icon).setIcon(R.drawable.no_entry);
                        }
                        else
                            menu.findItem(R.id.action_paymentterminal_icon).setIcon(R.drawable.warning);
                    }
                    bgHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Captures the form views once. Each run either hides the permission notice and enables the
     * inputs, which ends the polling, or shows the notice, disables the inputs and runs again one
     * second later, so permissions granted from the settings page unlock the form without a
     * restart.
     */
    private void  PermissionCheckBackgroundHandler() {
        final LinearLayout permissionLayout=(LinearLayout) findViewById(R.id.permissionLayout);
        final Button btnLoginOK=(Button) findViewById(R.id.btnLoginOK);
        final Button editTextCarReg=(Button) findViewById(R.id.editTextCarReg);
        final EditText editTextUserPIN=(EditText) findViewById(R.id.editTextUserPIN);
        final EditText login_kilometers_field=(EditText) findViewById(R.id.login_kilometers_field);
        final EditText editTextUserId=(EditText) findViewById(R.id.editTextUserId);
        bgHandlerPermission = new Handler();
        bgRunnablePermission = new Runnable() {
            @Override
            public void run() {
                if (hasPermissions(LoginActivity.this,PERMISSIONS)
                ) {
                    // INVISIBLE hides the notice but keeps its space in the layout.
                    permissionLayout.setVisibility(View.INVISIBLE);
                    btnLoginOK.setEnabled(true);
                    editTextUserPIN.setEnabled(true);
                    editTextCarReg.setEnabled(true);
                    login_kilometers_field.setEnabled(true);
                    editTextUserId.setEnabled(true);
                } else {
                    permissionLayout.setVisibility(View.VISIBLE);
                    btnLoginOK.setEnabled(false);
                    editTextCarReg.setEnabled(false);
                    editTextUserPIN.setEnabled(false);
                    login_kilometers_field.setEnabled(false);
                    editTextUserId.setEnabled(false);
                    // Rescheduling happens only in this branch, so polling stops once the
                    // permissions are granted.
                    bgHandlerPermission.postDelayed(this, 1000);
                }
            }
        };
    }


    /**
     * Validates the car registration and the form, then starts every ApeComm connection with the
     * same credentials; each connection reports once through its own handler, and the main view
     * opens only after all have succeeded.
     */
    public void OnLoginClick(View view)
    {
        String carPin;
        String carReg;
        try {
            // getBoolean throws when carReady is missing; the catch below logs it and aborts the
            // login.
            if(!AppGlobals.Conf.getBoolean("carReady")) {
                Toast.makeText(getApplicationContext(),R.string.login_carnotregistered,Toast.LENGTH_LONG).show();
                return;
            }
            carReg = AppGlobals.Conf.getString("carReg");
            carPin = AppGlobals.Conf.getString("carPIN");
        } catch (JSONException e) {
            log.error("config.json", e);
            return;
        }

        String userId = ((EditText) findViewById(R.id.editTextUserId)).getText().toString();
        String userPin = ((EditText) findViewById(R.id.editTextUserPIN)).getText().toString();
        String kmAmt = ((EditText) findViewById(R.id.login_kilometers_field)).getText().toString();
        // User id and PIN must contain non-blank text; the kilometre field only has to be
        // non-empty.
        if (userId.trim().isEmpty() || userPin.trim().isEmpty() || kmAmt.isEmpty()) { // wrong values
            Toast.makeText(getApplicationContext(), "Täytä kaikki kohdat", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked after validation, so an incomplete form still gets its toast while a login is
        // running.
        if (loginInProgress) {
            log.warn("login in progress already!!");
            return;
        }
        themeAtLogin = ApeUtil.getTheme();

        loginInProgress = true;
        final ProgressDialog progress = new ProgressDialog(this);

        progress.setMessage(getString(R.string.login_pleasewait));
        // Back cancels the dialog; the cancel listener stops every connection and clears
        // loginInProgress.
        progress.setCancelable(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                log.warn("Login CANCELED with backbutton");
                for (ApeComm comm: AppGlobals.Comm.values()) { // might as well stop connecting
                    // stop receives zero kilometres here, while a normal logout passes the
                    // session's logOutKilometers.
                    comm.stop(0);
                }
                loginInProgress=false;
            }
        });
        progress.show();
        log.info("Sisäänkirjautuminen tunnuksella: "+userId);
        log.info("Kilometrit: "+kmAmt);
        // commit writes synchronously, so the kilometres are stored before connecting and onResume
        // can prefill them.
        prefsEditor.putString("lastKmAmount", kmAmt);
        prefsEditor.commit();

        // One false entry per connection; each success flips the entry at connIndex and advances
        // it, so a list without false means every connection succeeded. With two connections, the
        // first success leaves one false and waits, and the second opens MainActivity.
        final ArrayList<Boolean> succesfullConn = new ArrayList<>();

        for (int i = 0; i < AppGlobals.Comm.size(); i++)
            succesfullConn.add(false);
        // A one-element array so the anonymous handlers can change the shared counter.
        final int[] connIndex = {0};

        for (final ApeComm comm : AppGlobals.Comm.values()) {
            comm.setConnHandler(new IConnectionHandler() {
                @Override
                public void connectionEvent(final boolean success,
                                            final String host) {
                    // The handler detaches itself at the first event, so each connection reports
                    // at most once per login.
                    comm.setConnHandler(null);
                    // Cleared and the dialog dismissed on the first event from any connection, not
                    // after all of them.
                    loginInProgress=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            log.debug("connectionEvent: " + host);
                            progress.dismiss();
                            if (success) {
                                succesfullConn.set(connIndex[0],true);
                                connIndex[0]++;

                                // Session data always comes from apecomm0, whichever connection
                                // reported.
                                ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();

                                // Reset to zero at login; onActivityResult later passes this
                                // session value to stop on logout.
                                si.logOutKilometers = 0;

                                // The ID bases are offset by the files present at startup: with
                                // TravelBaseID 100 and three travel files the manager receives
                                // 103, and the receipt base is offset the same way.
                                AppGlobals.TPM = new TravelPaymentManager(getApplicationContext(),si.CarId,si.TravelBaseID+AppGlobals.AFS.getNumOfTravelFilesAtStartup(),si.ReceiptBaseID+AppGlobals.AFS.getNumOfPaymentFilesAtStartup(),si.YID);
                                Log.d("offline", AppGlobals.TPM.toString());
                                // open the main view only once every connection has succeeded
                                if(!succesfullConn.contains(false)) {
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent(context, MainActivity.class);
                                    // Started for result so that the return from MainActivity runs
                                    // the logout branch of onActivityResult.
                                    startActivityForResult(intent, ACTIVITYRESULT_LOGOUT);
                                    log.info("MainActivity started. IDS: " + AppGlobals.TPM.nextTravelId().FullId + " " + AppGlobals.TPM.nextPaymentId().FullId);
                                }
                            }
                            else {
                                // On failure, host carries an error key that is mapped to a string
                                // resource; an unmatched key keeps this default text.
                                String errMsg = "Tuntematon virhe";
                                if (host.equals("apecomm_unknownhost"))
                                    errMsg = getString(R.string.apecomm_unknownhost);
                                else if (host.equals("apecomm_socketerr"))
                                    errMsg = getString(R.string.apecomm_socketerr);
                                else if (host.equals("apecomm_unknown"))
                                    errMsg = getString(R.string.apecomm_unknown);
                                else if (host.equals("apecomm_conntimeout"))
                                    errMsg = getString(R.string.apecomm_conntimeout);
                                else if (host.equals("apecomm_auth"))
                                    errMsg = getString(R.string.apecomm_auth);
                                log.error("CONNECTION FAILED. reason: "+host);

                                ApeAndroid.showDialogOk(
                                        "Virhe sisäänkirjautumisessa",
                                        errMsg, LoginActivity.this);
                                // Any failure stops all connections, including ones that already
                                // succeeded.
                                for (ApeComm comm : AppGlobals.Comm.values()) { // stop all connecting
                                    comm.stop(0);
                                }
                            }
                        }
                    });
                }
            });
            // The handler is attached before start, so an event raised during start is still
            // delivered.
            comm.start(userId, carReg, carPin, Integer.valueOf(kmAmt), userPin);
        }

        // The values of this attempt are written synchronously to the comm preference file after
        // all connections have been started.
        SharedPreferences.Editor commPrefsEditor = commPrefs.edit();
        commPrefsEditor.putString("userId", userId);//login username
        commPrefsEditor.putString("carRegNumber", carReg);
        commPrefsEditor.putString("carPIN", carPin);
        commPrefsEditor.putInt("kms", Integer.valueOf(kmAmt));
        commPrefsEditor.putString("pin", userPin);
        commPrefsEditor.commit();

        // Only debuggable builds remember the user id and PIN; onCreate prefills the form from
        // them.
        if((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // debug only...
            prefsEditor.putString("defaultUserId", userId);//login username
            prefsEditor.putString("defaultUserPIN", userPin);
            prefsEditor.commit();
        }
    }


    /**
     * Routes returns from child activities by request code; a result with an unknown code and any
     * other resultCode is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITYRESULT_LOGOUT) {
            log.info("Logout from APE");
            for (ApeComm comm: AppGlobals.Comm.values()) {
                // Each connection is stopped with the kilometres its own session recorded for
                // logout.
                comm.stop(comm.getSessionInfo().logOutKilometers);
            }
            ((EditText) findViewById(R.id.editTextUserPIN)).setText("");
            ((EditText) findViewById(R.id.editTextUserId)).setText("");
            ((EditText) findViewById(R.id.login_kilometers_field)).setText("");
            // The mailbox popup is closed before the global reference is dropped.
            if (AppGlobals.Mailbox != null)
                AppGlobals.Mailbox.closePopup();
            AppGlobals.Mailbox = null;
            AppGlobals.TDS = null;
        }
        else if (requestCode == ACTIVITYRESULT_BLUETOOTH) {
            log.info("ACTIVITYRESULT_BLUETOOTH: " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // An empty address means the user chose to disable the printer.
                String btAddr = data.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected BTdev address: "+btAddr);
                // The previous printer connection is closed before being replaced.
                if (AppGlobals.Printer != null) // paranoid close
                    AppGlobals.Printer.close();
                try {
                    AppGlobals.Conf.put("BT.Printer", btAddr);
                    AppGlobals.saveClientConf();
                }
                catch(Exception e) {
                    log.error("Error saving BT address: " +e.getMessage());
                }
                // A new BluetoothService is created even when the printer is disabled, so
                // AppGlobals.Printer is non-null afterwards.
                AppGlobals.Printer = new BluetoothService("Printer");
                if (!btAddr.equals("")) { // if addr is empty, the user has asked for disabling the device.
                    AppGlobals.Printer.start(btAddr);
                    try {
                        // A test line is sent right after start so the user can see the printer
                        // answer.
                        AppGlobals.Printer.send("TULOSTIN KYTKETTY\n".getBytes("UTF-8"));
                    }
                    catch(UnsupportedEncodingException e) {

                    }
                }
                else {
                    log.debug("BT Printer: user disabled printer.");
                }
            }
        }
        else if (requestCode == ACTIVITYRESULT_TEST_PAYMENT_NETS) {
            if (resultCode == Activity.RESULT_OK) {
                log.debug("okka");
                // The receipt text returned by the test payment is printed only when a printer
                // exists.
                if (AppGlobals.Printer != null) { // test results from NETS
                    String txt = data.getStringExtra("NetsCardPaymentActivity.ResultRec");
                    AppGlobals.Printer.send(txt.getBytes());
                }
            }
        }
        else if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            recreate();
        }
    }

    // Closing the app
    public void OnCloseClick (View view) {
        // Global resources are released before finishing, and System.exit then ends the whole
        // process rather than only this activity.
        log.info("*** APE app suljettu ***");
        AppGlobals.deinitialize();
        finish();
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated and stored for the status runnable only when permissionsOk; true is
        // returned either way.
        if(permissionsOk) {
            // Inflate the menu; this adds items to the action bar if it is present.
            this.getMenuInflater().inflate(R.menu.menu_login, menu);
            this.menu = menu;
            return true;
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_versioninfo) {
            // Default text shown while the car is not registered; it is replaced only when
            // carReady is true.
            String carReg = getString(R.string.productinfo_notreg);

            try {
                if(AppGlobals.Conf.getBoolean("carReady"))
                    carReg = AppGlobals.Conf.getString("carReg");
                ApeAndroid.showDialogOk(getString(R.string.productinfo_title),
                        getString(R.string.productinfo_sw) + "Android/BussiAPE\n" +
                                getString(R.string.productinfo_version) + ProductInfo.getApeVersion(getApplicationContext()) + "\n" +
                                getString(R.string.productinfo_car) + carReg, this);
            }
            catch(Exception e) {
                log.error("versionInfo", e);
            }
            return true;
        }
        else if(id == R.id.action_login_deleteclientconf) {
            // The factory reset runs only from the dialog's confirm button.
            ApeAndroid.showDialog2Input("Palauta tehdasasetukset", "Oletko aivan varma, että haluat palauttaa tehdasasetukset?", this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            log.error("RESET TO FACTORY DEFAULTS");
                            deleteAllFiles();
                        }
                    });
            // Logged right away, because the dialog does not block this method.
            log.debug("return from action_login_deleteclientconf dialog");
            return true;
        }

        else if(id == R.id.action_theme) {
            ApeUtil.changeTheme(this);
            return true;
        }
        else if(id == R.id.action_bluetooth) {
            Context context = getApplicationContext();
            Intent intent = new Intent(context, BluetoothActivity.class);
            // The extra tells BluetoothActivity which kind of device it is choosing.
            intent.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_printer));
            startActivityForResult(intent, ACTIVITYRESULT_BLUETOOTH);
            return true;
        }
        else if(id == R.id.action_receiptformatter) {
            changePrinterReceiptFormatter();
            return true;
        }
        else if(id == R.id.action_googleplay) {
            googlePlay();
            return true;
        }
        else if(id == R.id.action_paymentterminal_icon) {
            // With a terminal present, the status dialog is shown first and its OK opens the
            // settings dialog; without one, the settings dialog opens at once.
            if (AppGlobals.NetsPCI != null) {
                PaymentTerminalInfoPackage ipck = AppGlobals.NetsPCI.getTerminalInfoPackage();
                if (AppGlobals.NetsPCI.isConnected()) {
                    ApeAndroid.showDialogOk("Maksupäätteen tila - OK", ipck + "\nViim. ilmoitus: " + AppGlobals.NetsPCI.getLastDisplay(), this, (d, w) -> showPaymentTerminalDialog());
                } else {
                    ApeAndroid.showDialogOk("Maksupäätteen tila", "Ei yhteyttä NETS-maksupäätteeseen;\n" + AppGlobals.NetsPCI.getLastError(), this, (d, w) -> showPaymentTerminalDialog());
                }



            } else showPaymentTerminalDialog(); // no terminal in use yet: choose one
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the car registration fragment prefilled with the registration shown on the button and
     * an empty PIN; the entered values update the button and are sent to every connection.
     */
    public void OnCarRegClick(View view) {
        CarRegPinFragment carRegPinFragment = CarRegPinFragment.newInstance(((Button) findViewById(R.id.editTextCarReg)).getText().toString(),"");
        carRegPinFragment.setListener(new CarRegPinFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(String carReg, String carPIN) {
                log.info("CAR IDENTIFICATION CHANGE: "+carReg);
                Button btnCarReg = (Button) findViewById(R.id.editTextCarReg);
                btnCarReg.setText(carReg);
                try
                {
                    // Re-decodes the bytes of the platform default charset as UTF-8; on Android
                    // the default charset is UTF-8, so the text stays the same.
                    String carRege = new String(carReg.getBytes(), "UTF-8");
                    registrationInfoSet(carRege, carPIN);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        carRegPinFragment.show(getFragmentManager(), "login_carRegPin_dialog");
    }


    /**
     * Sends the car registration to every connection; each reply is handled on the UI thread. A
     * null msgId shows a connection error, ACARREP with result "1" stores the new car data and
     * sets carReady, result "0" saves the config unchanged and shows a failure, and any other
     * reply does nothing.
     */
    public void registrationInfoSet(String carReg,String carPin) {

        for (ApeComm comm : AppGlobals.Comm.values()) {
            comm.sendACAR(carReg,carPin,new IApeCommHandler() {


            @Override
            public void handleTmcp(final String msgId, final String[] allParams) {
                log.info("ACARREP received to LoginActivity!!");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msgId == null) {
                            ApeAndroid.showDialogOk(getString(R.string.login_reg_connerror_title), getString(R.string.login_reg_connerror), LoginActivity.this);
                        } else if (msgId.equals("ACARREP")) {
                            // The parameters at indexes 2 to 5 hold PIN, car id, registration and
                            // YID in that order.
                            if (allParams[1].equals("1")) { // reg ok
                                try {
                                    String pin = allParams[2];
                                    String carId = allParams[3];
                                    String carReg = allParams[4];
                                    String yId = allParams[5];
                                    AppGlobals.Conf.put("carPIN", pin);
                                    AppGlobals.Conf.put("carId", carId);
                                    AppGlobals.Conf.put("carReg", carReg);
                                    AppGlobals.Conf.put("YID", yId);
                                    AppGlobals.Conf.put("carReady", true);
                                    // A copy without carPIN is logged so the PIN never reaches the
                                    // log.
                                    JSONObject loggedConf = new JSONObject(AppGlobals.Conf.toString());
                                    loggedConf.remove("carPIN");
                                    log.debug(loggedConf);
                                    AppGlobals.saveClientConf();
                                    log.info("New client.conf saved");
                                    ApeAndroid.showDialogOk(getString(R.string.login_reg_success_title), getString(R.string.login_reg_success), LoginActivity.this);
                                } catch (Exception e) {
                                    log.error("ACARREP handler", e);
                                    ApeAndroid.showDialogOk(getString(R.string.login_reg_failed_title), getString(R.string.login_reg_failed_unknownerror) + e.getMessage(), LoginActivity.this);
                                }
                            } else if (allParams[1].equals("0")) { // reg failure
                                try {
                                    AppGlobals.saveClientConf();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ApeAndroid.showDialogOk(getString(R.string.login_reg_failed_title), getString(R.string.login_reg_failed), LoginActivity.this);
                            }
                        }
                    }
                });
            }
        });
        }
    }

    /**
     * Deletes every private file not ending in .save, reloads Conf from the bundled client
     * resource, clears every shared preference file, and empties and closes the database. An
     * exception shows the failure dialog, and the steps already done stay done.
     */
    public void deleteAllFiles() {
        try {
            String list[] = fileList();
            for(int i=0; i<list.length; i++) {
                log.debug("Del: "+list[i]);
                if (!list[i].endsWith(".save")){
                    deleteFile(list[i]);
                    log.debug("Del: "+list[i]);
                }
            }

            // reset global config
            InputStream is = getResources().openRawResource(R.raw.client);
            String txtJson = ApeUtil.streamReadToEnd(is);
            is.close();
            AppGlobals.Conf = (JSONObject) new JSONTokener(txtJson).nextValue();
            String path = getApplicationContext().getFilesDir().getParent()+"/shared_prefs/";
            File f = new File(path);
            File[] sharedPrefList = f.listFiles();
            for (File file : sharedPrefList) {
                // The regex strips the extension, so comm.xml becomes comm, the name
                // getSharedPreferences expects.
                SharedPreferences preferences = getSharedPreferences(file.getName().replaceFirst("[.][^.]+$", ""), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                // apply writes the cleared values asynchronously.
                editor.apply();

            }
            AppGlobals.Database.emptyDatabase();
            AppGlobals.Database.finalCloseDatabase();
            // Re-inflating the layout shows the form with its layout defaults instead of the old
            // field values.
            setContentView(R.layout.activity_login);
            ApeAndroid.showDialogOk("Palauta tehdasasetukset", "Tehdasasetukset palautettu onnistuneesti. Sammuta ja käynnistä sovellus uudelleen tarvittaessa.",this);
        }
        catch(Exception ex) {
            log.error("FactoryReset failed", ex);
            ApeAndroid.showDialogOk("Palauta tehdasasetukset", "Tietojen poistaminen epäonnistui! Poista sovellus laitteesi sovellusten poistotoiminnon (uninstall) kautta ja tarvittaessa asenna uudelleen.",this);
        }
    }

    /**
     * When permissionsOk, it checks the version, refills the kilometre field, schedules the
     * terminal status loop, cancels any timer and moves an exact legacy server list in the config
     * to the current one.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG,"LoginActivity.onResume");
        if(permissionsOk) {
            checkVersion();
            if (prefs != null)
                ((EditText) findViewById(R.id.login_kilometers_field)).setText(prefs.getString("lastKmAmount", ""));
            // The first status update runs one second after resuming; onPause removes it.
            bgHandler.postDelayed(bgRunnable, 1000);

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            try {
                if (AppGlobals.Conf != null && AppGlobals.Comm != null) {
                    // replace the old server addresses with the current ones
                    if (AppGlobals.Conf.optString("tmcpAddrs").equals("legacy1.example;legacy2.example")) {
                        log.info("Writing tmcpAddrs to conf");
                        AppGlobals.Conf.put("tmcpAddrs", "server1.example;server2.example");
                        AppGlobals.saveClientConf();
                        log.info("Changing ApeComm serverAdresses");
                        // The running apecomm0 connection is updated too, so it uses the new
                        // addresses without a restart.
                        AppGlobals.Comm.get("apecomm0").setServerAddressesArr("server1.example;server2.example");
                    } else
                        log.info("No need to change server addresses");
                } else {
                    if (AppGlobals.Conf == null)
                        log.error("Conf is null!");
                    if (AppGlobals.Comm == null)
                        log.error("Comm is null!");
                }


            } catch (Exception e) {
                log.error("tmcpAddrs change failed: " + e.getMessage());
            }

        }

    }

    /**
     * Fetches the version number over Volley; both success and error are only logged.
     */
    private void checkVersion() {
        VolleyRequests.getVersionNumber(new VolleyRequests.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                Log.d("testiii","success: " + result.toString());
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("testiii",  "Error: " + error.toString());
            }
        },this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(permissionsOk) {
            Log.d(TAG, "LoginActivity.onPause");

            // Stops the terminal status loop while the activity is not visible.
            bgHandler.removeCallbacks(bgRunnable);
        }
    }


    /**
     * Tries the market link first; if no activity can handle it, falls back to the store's web
     * page.
     */
    private void googlePlay() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://market.android.com/details?id=fi.dallatra.ape")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/apps/testing/fi.dallatra.ape")));
        }
    }


    /**
     * Opens the app's system settings page so denied permissions can be granted; the permission
     * runnable unlocks the form within a second of the grant.
     */
    public void goToPermissionsPage(View view) {
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        android.net.Uri uri = android.net.Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Lets the user pick a payment-terminal type and test it. pciType stays -1 until a type is
     * chosen, and OK refuses to save until then; saving stores pciType and the printer model.
     * Choosing type 2 also forces the printer model to iWL250.
     */
    public void showPaymentTerminalDialog() {
        // Single-element arrays let the click listeners change values shared across the dialog.
        final String[] printerType = new String[1];
        final Dialog dlg = new Dialog(this);
        final int[] pciType = {-1};
        printerType[0] = AppGlobals.Conf.optString("BT.Printer.Model");
        dlg.setContentView(R.layout.dialog_paymentterminal);
        dlg.setTitle("Valitse käytettävä korttimaksupääte");
        final Button btnOk = (Button) dlg.findViewById(R.id.paymentterminal_dlg_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    if (pciType[0] == -1) {
                        // Thrown only to reach the catch below, which shows the message as a
                        // toast.
                        throw new Exception("Valitse maksupäätteen tyyppi!");
                    }
                    log.info("PAYMENTCARD TERMINAL SETTINGS MODIFIED: " + pciType[0] + " + " + printerType[0]);
                    AppGlobals.Conf.put("pciType", pciType[0]);
                    AppGlobals.Conf.put("BT.Printer.Model", printerType[0]);
                    AppGlobals.saveClientConf();
                    Toast.makeText(getApplicationContext(), "Asetukset tallennettu onnistuneesti!", Toast.LENGTH_SHORT).show();
                    dlg.dismiss();
                } catch (Exception e) {
                    log.error("showPaymentTerminalDialog", e);
                    Toast.makeText(getApplicationContext(), "Virhe tallennuksessa: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        final Button btnCancel = (Button) dlg.findViewById(R.id.paymentterminal_dlg_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });
        final RadioButton btnExt = (RadioButton) dlg.findViewById(R.id.paymentterminal_external);
        final RadioButton btnIZ = (RadioButton) dlg.findViewById(R.id.paymentterminal_izettle);
        final RadioButton btnNETS = (RadioButton) dlg.findViewById(R.id.paymentterminal_nets);
        final Button btnTest = (Button) dlg.findViewById(R.id.paymentterminal_test);
        final EditText etAmt = (EditText) dlg.findViewById(R.id.paymentterminal_test_amt);
        final Button btnTestPrinter = (Button) dlg.findViewById(R.id.paymentterminal_test_printer);
        // The label shows the saved model, not the choice pending in this dialog.
        btnTestPrinter.setText("Testaa kuittitulostin " + AppGlobals.Conf.optString("BT.Printer.Model"));
        // pciType: 0 = external, 1 = iZettle, 2 = NETS
        btnExt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.debug("pciType: ext");
                pciType[0] = 0;
                // The external terminal has no test action, so the test button and amount field
                // are hidden.
                btnTest.setVisibility(View.GONE);
                etAmt.setVisibility(View.GONE);
            }
        });

        btnIZ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.debug("pciType: izettle");
                pciType[0] = 1;
                // Only the test button is shown for type 1; the amount field is left as it was.
                btnTest.setVisibility(View.VISIBLE);
                PackageManager manager = getPackageManager();
                Intent startIzettle = manager.getLaunchIntentForPackage("com.izettle.android");
                // The store page for the card-reader app opens when no launch intent exists for
                // its package.
                if (startIzettle == null) { // can be null if user doesn't have the app installed.
                    log.warn("iZettle app not installed - opening Google Play store...");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.izettle.android"));
                    startActivity(intent);
                }
            }
        });

        btnNETS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.debug("pciType: nets");
                pciType[0] = 2;
                printerType[0] = "iWL250"; // force iWL250 mode
                btnTest.setVisibility(View.VISIBLE);
                etAmt.setVisibility(View.VISIBLE);
            }
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (pciType[0] == 1) { // test izettle btn
                    try {
                        PackageManager manager = getPackageManager();
                        Intent startIzettle = manager.getLaunchIntentForPackage("com.izettle.android");
                        if (startIzettle != null) { // can be null if user doesn't have the app installed.
                            log.debug("Found iZettle launch intent: " + startIzettle);
                            startIzettle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startIzettle);
                        }  else  {
                            log.warn("Didnt find iZettle launch intent");
                            Toast.makeText(getApplicationContext(),"iZettle sovellusta ei ole asennettuna laitteeseen!",Toast.LENGTH_LONG).show();
                        }
                    } catch(Exception e) {
                        log.error("OnTestCardPayment", e);
                    }

                }
                else if (pciType[0] == 2) {
                    // The test payment needs an existing AppGlobals.NetsPCI; without one only a
                    // toast is shown.
                    if (AppGlobals.NetsPCI != null) {
                        Intent in = new Intent(getApplicationContext(), NetsCardPaymentActivity.class);
                        int amt;
                        try {
                            // The amount must be a plain integer: "12" gives 12, while "12.50" or
                            // an empty field shows the toast and returns.
                            amt = Integer.parseInt(etAmt.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            Toast.makeText(LoginActivity.this, R.string.give_proper_amount, Toast.LENGTH_LONG).show();
                            return;
                        }
                        in.putExtra("NetsCardPaymentActivity.Amt", amt);
                        // The extras mark the payment as a test run to be started automatically.
                        in.putExtra("NetsCardPaymentActivity.TestPmt", true);
                        in.putExtra("NetsCardPaymentActivity.Auto", true);
                        startActivityForResult(in, ACTIVITYRESULT_TEST_PAYMENT_NETS);
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.cardpayment_saveandrestart,Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        btnTestPrinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                try {
                    // The formatter follows the saved printer model, not the choice pending in the
                    // dialog; the same test receipt goes first to the terminal printer and then to
                    // the Bluetooth printer.
                    ReceiptFormatter receiptFmt = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
                    receiptFmt.printLR("KUITTITULOSTIMEN", "TESTITULOSTE");
                    receiptFmt.printL("0123456789 ÄÖ");
                    receiptFmt.printUnderline();
                    receiptFmt.feed(4);
                    receiptFmt.sendToNetsPrinter(AppGlobals.NetsPCI);
                    receiptFmt.sendToPrinter(AppGlobals.Printer);
                } catch(Exception e) {
                    log.error("btnTestPrinter", e);
                    Toast.makeText(getApplicationContext(),"VIRHE: "+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });

        dlg.show();
    }

    /**
     * Manual printer selection
     */
    public void changePrinterReceiptFormatter()
    {
        // Preselects the radio button whose tag equals the saved model; each click stores the tag
        // of the clicked button, and OK saves the current value even when nothing changed.
        final String[] printerType = new String[1];
        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.dialog_receiptformatter);
        dlg.setTitle(R.string.receiptformatter_prompt);
        printerType[0] = AppGlobals.Conf.optString("BT.Printer.Model");
        final Button btnOk=(Button) dlg.findViewById(R.id.receiptformatter_okbtn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try
                {
                    AppGlobals.Conf.put("BT.Printer.Model", printerType[0]);
                    AppGlobals.saveClientConf();
                    Toast.makeText(getApplicationContext(), printerType[0], Toast.LENGTH_SHORT).show();
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        RadioButton btnMTP40 = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtp40);
        RadioButton btnIwl250 = (RadioButton) dlg.findViewById(R.id.receiptformatter_iwl250);
        RadioButton btnMTPii = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtpii);
        RadioButton btnMTPii2 = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtpii2);
        RadioButton btnMTPii3 = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtpii3);


        if(printerType[0].equals(btnMTP40.getTag()))
            btnMTP40.setChecked(true);
        else if(printerType[0].equals(btnIwl250.getTag()))
            btnIwl250.setChecked(true);
        else if(printerType[0].equals(btnMTPii.getTag()))
            btnMTPii.setChecked(true);
        else if(printerType[0].equals(btnMTPii2.getTag()))
            btnMTPii2.setChecked(true);
        else if(printerType[0].equals(btnMTPii3.getTag()))
            btnMTPii3.setChecked(true);

        // Defining onClickListeners for each one
        View.OnClickListener radioListener = new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                Log.d("ReceiptFormatter", "Selected: " + v.getTag());
                // Concatenating with "" turns a missing tag into the text "null" instead of a null
                // value.
                printerType[0] = "" + v.getTag();
            }
        };

        btnMTP40.setOnClickListener(radioListener);
        btnIwl250.setOnClickListener(radioListener);
        btnMTPii.setOnClickListener(radioListener);
        btnMTPii2.setOnClickListener(radioListener);
        btnMTPii3.setOnClickListener(radioListener);
        dlg.show();

    }

    /**
     * Company management: asks the company's code, fetches the company from URL_SEND_MASTER and opens CompanyEditActivity.
     */
    public void OnManagementClick(View view) {
        // Asks for a registration code and fetches the company on a worker thread, because network
        // calls are not allowed on the main thread; a valid reply opens CompanyEditActivity with
        // the JSON text and the code.
        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.dialog_regcode);
        dlg.setTitle(R.string.give_regcode);
        dlg.findViewById(R.id.dialog_regcode_cancel).setOnClickListener(v -> dlg.dismiss());
        dlg.findViewById(R.id.dialog_regcode_ok).setOnClickListener(v -> {
            regCode = ((EditText) dlg.findViewById(R.id.dialog_regcode_edit)).getText().toString().trim();
            dlg.dismiss();
            new Thread(() -> {
                String companyJson = null;
                try {
                    // The request sends a JSON array holding one object whose keys 0 and master
                    // both carry the code, URL-encoded as the json query parameter.
                    JSONObject json = new JSONObject();
                    json.put("0", regCode);
                    json.put("master", regCode);
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("json", new JSONArray().put(json).toString()));
                    HttpResponse response = new DefaultHttpClient().execute(new HttpGet(URL_SEND_MASTER + "?" + URLEncodedUtils.format(parameters, "utf-8")));
                    // Only an HTTP 200 body is kept; any other status or exception leaves
                    // companyJson null.
                    if (response.getStatusLine().getStatusCode() == 200)
                        companyJson = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (Exception e) {
                    log.error("OnManagementClick", e);
                }
                final String result = companyJson;
                // Dialogs and the activity start must run on the UI thread.
                runOnUiThread(() -> {
                    // A reply is accepted only when its trimmed text starts with "[", as a JSON
                    // array would; anything else counts as an invalid code.
                    if (result == null || !result.trim().startsWith("[")) {
                        ApeAndroid.showDialogOk(getString(R.string.companyreg_dlg_title), getString(R.string.companyreg_dlg_error_invalidregcode), LoginActivity.this);
                        return;
                    }
                    Intent intent = new Intent(LoginActivity.this, CompanyEditActivity.class);
                    intent.putExtra("company_json", result);
                    intent.putExtra("company_regcode", regCode);
                    startActivity(intent);
                });
            }).start();
        });
        dlg.show();
    }

    /**
     * Test NFC reading - just launch that activity.
     */
    public void testNFC(View view) {
        Intent i = new Intent(this, NFCTestActivity.class);
        startActivity(i);
    }

    /**
     * From API 29, when the app may not draw over other apps, a dialog leads to the overlay
     * settings page, whose result comes back as request code 88.
     */
    private void requestPermissionToBringToFront(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                ApeAndroid.showDialog2Input(getString(R.string.permission_to_front_title), getString(R.string.permission_to_front_message), this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 88);
                    }
                });
            }
        }
    }

    /**
     * Opens the general battery-optimisation list when the app is not exempt; if it is exempt and
     * the request permission is granted it returns, otherwise it opens the per-app exemption
     * request; both screens report back as code 88.
     */
    private  void checkBatteryOptimization(){
       Intent battery = new Intent();
       String packageName = getApplicationContext().getPackageName();
       PowerManager powerManager =
               (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
       if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
           log.debug("ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
           battery.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

       } else if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED)  {

           return;
       } else {
           log.debug("REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
           battery.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
           battery.setData(Uri.parse("package:" + packageName));
       }
        startActivityForResult(battery, 88);

    }

    /**
     * Asks PowerManager whether this package is already exempt; onCreate uses it to decide whether
     * to open the exemption request.
     */
    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager =
                (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(
                getApplicationContext().getPackageName());
    }

}
