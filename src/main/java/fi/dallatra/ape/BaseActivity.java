/*
 * Base activity for the app's screens. On creation it applies the theme and layout, initializes
 * AppGlobals, restarts the location service after a recreation, and gives each ApeComm that has no
 * CSV update handler one that imports the file into AppGlobals.Database. A handler and runnable
 * form a one-second timer that refreshes the internet, GPS, mailbox and offline menu indicators
 * and closes timed-out mailbox popups. The timer is posted in onResume and removed in onPause,
 * onStop, onDestroy and logOut. Menu actions open status dialogs, printer selection, settings and
 * the chauffeur settings dialog. Bluetooth and open-order results come back through
 * onActivityResult.
 */
package fi.dallatra.ape;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.apache.log4j.Logger;

public class BaseActivity extends AppCompatActivity {
    /**
     * handler and runnable together are the background timer; they are created by backgroundTimer,
     * posted by onResume and nulled in onDestroy.
     */
    private Handler handler;
    private Runnable runnable;
    private Logger log;
    /**
     * Kept from onCreateOptionsMenu so onResume, updateIcons and the mailbox toggle can reach
     * items; it stays null until the options menu is created.
     */
    private Menu menu = null;
    private MenuItem emailMenuItem, gps;

    /**
     * Request code that onActivityResult uses to recognise the printer chosen in
     * BluetoothActivity.
     */
    private static final int ACTIVITYRESULT_BLUETOOTH = 101;
    /**
     * Results sent with this code are treated as an open order to take over the apecomm0
     * connection.
     */
    public static final int PICK_OPEN_ORDER_REQUEST = 102;
    /**
     * updateIcons changes this item's title only when it is non-null.
     */
    private MenuItem offlineMenuItem;

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView because a theme applies only to views inflated
        // after it is set.
        super.onCreate(savedInstanceState);

        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_base);

        // With false, the window draws edge to edge behind the status and navigation bars instead
        // of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Runs before the logger and the Comm loop below, which both rely on AppGlobals being
        // ready.
        AppGlobals.initialize(this);
        log = Logger.getLogger(getLocalClassName());

        // A non-null bundle means the activity is being recreated from saved state. API 26 and up
        // require startForegroundService for this start, and older versions use startService.
        if (savedInstanceState != null) {
            // Restart the location service when the activity is recreated
            Intent gpsIntent = new Intent(BaseActivity.this, ApeLocationService.class);
            if (Build.VERSION.SDK_INT >= 26)
                startForegroundService(gpsIntent);
            else
                startService(gpsIntent);
            log.info("Location service restarted.");
        }

        // This only builds the timer; the first post happens in onResume.
        backgroundTimer();

        // A handler is installed only on connections that lack one, so the first activity created
        // sets it and later activities leave it in place. Its toasts and openFileInput use that
        // first activity.
        for (ApeComm comm : AppGlobals.Comm.values()) {
            // lisätään SQLiteUpdateCSV käsittelijä.
            if (comm.getSqliteUpdateCSVHandler() == null) {
                Log.d("testi", "sqliteupdatecsvhandler set at " + getLocalClassName());
                comm.setSqliteUpdateCSVHandler(new IApeCommHandler() {
                    @Override
                    public void handleSQLiteUpdateCSV(String filename, boolean isOfflineUpdate) {
                        FileInputStream fis = null;
                        try {
                            // avataan filu kahvaan
                            Log.d("CustomerList", "CSV-import: " + filename);
                            // openFileInput reads from the app's private files directory, where
                            // the comm layer is expected to have written the CSV.
                            fis = openFileInput(filename);
                            // ajetaan tietokantaan
                            AppGlobals.Database.importCSV(new InputStreamReader(fis, "UTF-8"), isOfflineUpdate, comm.getCommName());
                            // The update timestamp is set only after importCSV returns; an
                            // exception skips this and the file deletion and goes to the error
                            // toast.
                            AppGlobals.Database.setLastUpdateTimestamp();
                            // ja sit tiedoston poistaminen (jos kyseessa oli "offline-lokin lataus")
                            if (isOfflineUpdate)
                                AppGlobals.AFS.deleteFile(filename);

                            // Toasts are posted through runOnUiThread so that the handler can be
                            // invoked from any thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.main_sqliteupdate_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            log.error("CSV-import", e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.main_sqliteupdate_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // ja sit varmistetaan, etta filu on suljettu odotetulla tavalla,
                            // vaikka koko exceptionejä ei sitten käsiteltäisikään tässä.
                            try {
                                fis.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The themes give AppCompat screens no action bar. A screen that set no Toolbar of its own gets the
     * one of its layout, or else the one of activity_base above its views, so the menu shows on it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() == null) {
            if (findViewById(R.id.my_toolbar) == null) {
                // The subclass layout root is the first child of android.R.id.content.
                ViewGroup content = findViewById(android.R.id.content);
                View screen = content.getChildAt(0);
                // The root must be detached before base.addView, because a view can belong to only
                // one parent at a time.
                content.removeView(screen);
                // The content view is passed as parent only to build layout params; attachToRoot
                // false means the base layout is added by hand after the screen goes inside it.
                ViewGroup base = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_base, content, false);
                base.addView(screen);
                content.addView(base);
            }
            // Whichever branch ran, my_toolbar now exists, so it becomes the support action bar
            // and carries the options menu.
            setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the one-second tick while the activity is not visible.
        handler.removeCallbacks(runnable);
    }

    /**
     * The null guard creates the handler and runnable only once, so repeated calls keep the same
     * runnable that removeCallbacks targets.
     */
    protected void backgroundTimer() {
        if (handler == null) {
            // A Handler made this way binds to the looper of the calling thread, which is the main
            // thread when called from onCreate.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    updateBGStuff();
                    // The runnable re-posts itself, so one post from onResume keeps it ticking
                    // every 1000 ms until removeCallbacks.
                    handler.postDelayed(this, 1000);
                }
            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_base, menu_);
        menu = menu_;
        gps = menu.findItem(R.id.action_gps);
        // Syncs the checkbox with the mailbox's current auto-show setting.
        if (AppGlobals.Mailbox != null)
            menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());

        // With the messaging module off, the item is hidden and the global Mailbox is cleared.
        // Every later Mailbox null check, in any activity, then skips mailbox work.
        if (!AppGlobals.EMOD_IMSG) {
            menu.findItem(R.id.action_imsg).setVisible(false);
            AppGlobals.Mailbox = null;
        }

        // The item is looked up even when hidden; updateIcons changes its icon only while a
        // Mailbox exists.
        emailMenuItem = menu.findItem(R.id.action_imsg);
        // Sets the first icon states at once instead of waiting for the next timer tick.
        updateIcons();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible())
                log.debug("Menu item visible: " + item.getTitle());
            else
                log.debug("Menu item NOT visible: " + item.getTitle());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_mainactivity_icon_internet) {
            // With a single connection, expected under the key apecomm0, the dialog shows its
            // server address or a failure text. With two or more, it builds one line per
            // connection. For example, one connected and one disconnected give two lines, each
            // ending in a newline.
            if (AppGlobals.Comm.size() < 2) {
                if (AppGlobals.Comm.get("apecomm0").isConnected()) {
                    ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_ok, AppGlobals.Comm.get("apecomm0").getConnectedServerAddress()), this);
                } else {
                    ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_notok), this);
                }
            } else {
                StringBuilder message = new StringBuilder();
                for (ApeComm comm : AppGlobals.Comm.values()) {
                    if (comm.isConnected()) {
                        message.append(getString(R.string.gprs_multiple_connection_ok, comm.getCommName()));
                    } else {
                        message.append(getString(R.string.gprs_multiple_connection_notok, comm.getCommName()));
                    }
                    message.append("\n");
                }
                ApeAndroid.showDialogOk(getString(R.string.gprs_connection), message.toString(), this);
            }
            return true;
        }

        if (id == R.id.action_mailbox_newmessages) {
            // toggle "Auto show new messages" -option checked and pass value to AppGlobals.Mailbox (if exists)
            MenuItem autoShowItem = menu.findItem(R.id.action_mailbox_newmessages);
            // The checkbox is flipped by hand here. The new value goes both to the item and to the
            // Mailbox.
            boolean autoShow = autoShowItem.isChecked();    // autoshow
            // toggle
            autoShow = !autoShow;
            Log.d(TAG, "set autoShowNewMessages: " + autoShow);
            autoShowItem.setChecked(autoShow);
            if (AppGlobals.Mailbox != null)
                AppGlobals.Mailbox.setAutoShowNewMessage(autoShow);

            if (autoShow)
                Toast.makeText(this, R.string.action_mailbox_newmessages_on, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.action_mailbox_newmessages_off, Toast.LENGTH_SHORT).show();

            return true;
        }

        if (id == R.id.action_imsg) {
            // Called from the UI thread, runOnUiThread runs the runnable immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppGlobals.Mailbox.showMailbox(false);
                }
            });

            return true;
        }

        if (id == R.id.action_gps) {
            if (ApeLocationService.hasGPSFix) {
                ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_ok), this);
            } else {
                ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_not_ok), this);
            }
        }

        if (id == R.id.action_theme) {
            return super.onOptionsItemSelected(item);
        }

        if (id == R.id.action_sessioninfo) {
            try {
                // The dialog is shown only when TDS exists; any exception while reading it is
                // logged.
                if (AppGlobals.TDS != null) {
                    String msg = "Alueet ladattu: ";
                    msg += AppGlobals.TDS.isLocationsReady() ? "kyllä" : "ei";
                    msg += "\nAluetietokanta: " + AppGlobals.TDS.getLocationsVersion();
                    ApeAndroid.showDialogOk("Data info", msg, this);
                }
            } catch (Exception e) {
                log.error("Datainfo show: ", e);
            }
            return true;
        }

        if (id == R.id.action_manualsqliteupdate) {
            try {
                log.info("** Manual SQLiteUpdate invoked **");
                // The same fixed timestamp string is sent to every connection.
                for (ApeComm comm : AppGlobals.Comm.values()) {
                    comm.getSQLiteUpdate("2000-01-01 00:00:00");
                }
            } catch (Exception e) {
                log.error("action_manualsqliteupdate", e);
                ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.update_request_failure), this);
            }
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_versioninfo) {
            // The not-registered text stays unless carReady is true. An exception while reading
            // the configuration is logged and no dialog is shown.
            String s = getString(R.string.productinfo_notreg);
            try {

                if (AppGlobals.Conf.getBoolean("carReady"))
                    s = AppGlobals.Conf.getString("carReg");
                ApeAndroid.showDialogOk(getString(R.string.productinfo_title), getString(R.string.productinfo_sw) + "Android/BussiAPE\n" + getString(R.string.productinfo_version) + ProductInfo.getApeVersion(getApplicationContext()) + "\n" + getString(R.string.productinfo_car) + s, this);
            } catch (Exception e) {
                log.error("versionInfo", e);
            }
            return true;
        }

        if (id == R.id.action_bluetooth) {
            Intent i = new Intent(getApplicationContext(), BluetoothActivity.class);
            i.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_printer));
            // The chosen device comes back through onActivityResult with ACTIVITYRESULT_BLUETOOTH.
            startActivityForResult(i, ACTIVITYRESULT_BLUETOOTH);
            return true;
        }

        if (id == R.id.action_appsettings) {
            // open settings-activity.
            Intent i = new Intent(this, SettingsActivity.class);
            // After starting SettingsActivity, the method returns through
            // super.onOptionsItemSelected.
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancel open popups
        if (AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.closePopup();

        super.onDestroy();
        Log.d("testi", getLocalClassName() + " destroyed");

        // After removing the pending tick, both timer fields are nulled.
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }

    public void logOut(View view) {
        Log.d("testi", getLocalClassName() + " logOut");
        // Only the timer stops here; the next onResume posts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    public void showChauffeurSettingsDialog() {
        final Dialog dlg = new Dialog(this);

        dlg.setContentView(R.layout.dialog_chauffeursettings);
        dlg.setTitle(getString(R.string.action_chauffeursettings));

        // Keep the keyboard hidden when the dialog opens
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Each field is prefilled with optString/optInt from AppGlobals.Conf.
        final EditText etCName = (EditText) dlg.findViewById(R.id.chauffeur_cname);
        final EditText etCId = (EditText) dlg.findViewById(R.id.chauffeur_cid);
        final EditText etCPhone = (EditText) dlg.findViewById(R.id.chauffeur_cphone);
        final EditText etDiscount = (EditText) dlg.findViewById(R.id.chauffeur_discount);
        final TextView travelPaymentId = (TextView) dlg.findViewById(R.id.chauffeur_travelpaymentid);
        final EditText etEMail = (EditText) dlg.findViewById(R.id.chauffeur_cemail);

        etCName.setText(AppGlobals.Conf.optString("cCompanyName"));
        etCId.setText(AppGlobals.Conf.optString("cCompanyId"));
        etCPhone.setText(AppGlobals.Conf.optString("cPhone"));
        etDiscount.setText(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
        // The dialog shows the TPM's next payment ID and next travel ID, read with peek calls.
        travelPaymentId.setText(getString(R.string.csettings_tpid, String.valueOf(AppGlobals.TPM.peekNextPaymentId()),
                String.valueOf(AppGlobals.TPM.peekNextTravelId())));
        etEMail.setText(AppGlobals.Conf.optString("cEmail"));
        Button okButton = (Button) dlg.findViewById(R.id.chauffeur_okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    log.info("CHAUFFEUR SETTINGS MODIFIED:");
                    log.debug("My discount-%: " + etDiscount.getText());
                    // The discount is parsed before any put. Text that is not an integer, such as
                    // "abc" or an empty field, throws NumberFormatException here. Conf then stays
                    // unchanged, the format toast appears and the dialog stays open.
                    AppGlobals.Conf.put("meterDiscount", Integer.valueOf(etDiscount.getText().toString()));
                    AppGlobals.Conf.put("cCompanyName", etCName.getText());
                    AppGlobals.Conf.put("cCompanyId", etCId.getText());
                    AppGlobals.Conf.put("cPhone", etCPhone.getText());
                    AppGlobals.Conf.put("cEmail", etEMail.getText());

                    // The dialog is dismissed only after saveClientConf succeeds. Any other
                    // exception leaves it open with a failure toast.
                    AppGlobals.saveClientConf();
                    Toast.makeText(getApplicationContext(), getString(R.string.settings_saved_successfully), Toast.LENGTH_SHORT).show();
                    dlg.dismiss();
                } catch (NumberFormatException e) {
                    log.error("saveChauffeurSettings NFE", e);
                    Toast.makeText(getApplicationContext(), getString(R.string.discount_wrong_format), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    log.error("saveChauffeurSettings", e);
                    Toast.makeText(getApplicationContext(), getString(R.string.settings_saved_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button cancelButton = (Button) dlg.findViewById(R.id.chauffeur_cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards edits without touching Conf.
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tick comes one second after resuming; onPause removes it again.
        handler.postDelayed(runnable, 1000);
        // On the first resume the options menu may not be created yet, so menu is checked for
        // null.
        if (menu != null) {
            if (AppGlobals.Mailbox != null)
                menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());
        }
        updateIcons();

        Log.d("testi", getLocalClassName() + " resumed");

        // While messaging is enabled, the Mailbox is told which activity is in front.
        if (AppGlobals.EMOD_IMSG && AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.setActiveActivity(this);
    }

    /**
     * Called from onCreateOptionsMenu, onResume and each timer tick. Each branch checks its own
     * item or menu for null, so it is harmless before the menu exists.
     */
    protected void updateIcons() {
        if (AppGlobals.Mailbox != null) {
            if (emailMenuItem != null) {
                // Any unread count above zero selects the new-mail icon.
                if (AppGlobals.Mailbox.getNewMessageCount() > 0)
                    emailMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.new_email_1, null));
                else
                    emailMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.email_1, null));
            }
        }

        if (offlineMenuItem != null) {
            // During an offline login, the title shows OFFLINE and the car registration.
            if (AppGlobals.Comm.get("apecomm0").isOfflineLogin()) {
                offlineMenuItem.setTitle("OFFLINE (" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + ")");
            } else {
                // A non-empty title means the previous state was offline. The connection dialog
                // then shows once per AppGlobals.connectionMessageShown flag and the title is
                // cleared, so later ticks skip the dialog.
                if (!offlineMenuItem.getTitle().toString().equals(""))
                    if (!AppGlobals.connectionMessageShown) {
                        ApeAndroid.showDialogOk(getString(R.string.connection_received), getString(R.string.connected_to_server), this);
                        AppGlobals.connectionMessageShown = true;
                    }
                offlineMenuItem.setTitle("");
            }
        }

        if (menu != null) {
            MenuItem internetItem = menu.findItem(R.id.action_mainactivity_icon_internet);
            // The internet icon reflects only apecomm0, even when several connections exist.
            if (AppGlobals.Comm.get("apecomm0").isConnected()) {
                internetItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.gprs_green, null));
            } else {
                internetItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.gprs_red, null));
            }

            // The GPS icon follows the static hasGPSFix flag of ApeLocationService.
            if (ApeLocationService.hasGPSFix) {
                gps.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.gps_green, null));
            } else {
                gps.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.gps_red, null));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        if (requestCode == ACTIVITYRESULT_BLUETOOTH) {
            log.info("ACTIVITYRESULT_BLUETOOTH: " + resultCode);
            if (resultCode == RESULT_OK) {
                String selectedDeviceMac = data.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected BTdev address: " + selectedDeviceMac);

                // close currently active printer connection
                if (AppGlobals.Printer != null)
                    AppGlobals.Printer.close();

                // and save configuration for the activated device
                try {
                    AppGlobals.Conf.put("BT.Printer", selectedDeviceMac);
                    AppGlobals.saveClientConf();
                } catch (Exception e1) {
                    log.error("Error saving BT address: " + e1.getMessage());
                }

                // start new instance
                AppGlobals.Printer = new BluetoothService("Printer");

                if (!selectedDeviceMac.equals("")) {
                    // connection needs to continue only if address is not empty
                    AppGlobals.Printer.start(selectedDeviceMac);
                    try {
                        // After starting, a short UTF-8 text is sent to the printer.
                        AppGlobals.Printer.send("TULOSTIN KYTKETTY\n".getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    log.debug("BT Printer: user disabled printer.");
                }
            }
        } else if (requestCode == PICK_OPEN_ORDER_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    Log.d(TAG, "takeOrder: " + data.getStringExtra("ORDER_ID"));
                    // The ORDER_ID extra goes to apecomm0. Any failure is logged and shown in an
                    // error dialog.
                    AppGlobals.Comm.get("apecomm0").takeOpenOrder(data.getStringExtra("ORDER_ID"));
                } catch (Exception e) {
                    log.error("PICK_OPEN_ORDER_REQUEST", e);
                    ApeAndroid.showDialogOk(getString(R.string.main_openorders_error_title),
                            getString(R.string.main_openorders_error), this);
                }
            }
        }
    }

    /**
     * Run by the timer runnable each second; the UI work is wrapped in runOnUiThread.
     */
    protected void updateBGStuff() {
        // Update icons on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIcons();
                if (AppGlobals.Mailbox != null)
                    AppGlobals.Mailbox.closePopup(System.currentTimeMillis());
            }
        });
    }

    protected boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void setToolbarInfo() {
        try {
            // The title starts as V plus the installed versionCode; for example, versionCode 57
            // gives V57.
            setTitle("V" + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //Lisätään titleen auton rekisteri jos se on tiedossa
        try {
            // requireNonNull throws if apecomm0 is missing. The catch then leaves the title as the
            // version only. When the registration is known it is appended, so V57 becomes V57
            // followed by a space and the registration.
            if (AppGlobals.Comm != null && Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo() != null && Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().CarRegNumber != null)
                setTitle(getTitle() + " " + Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().CarRegNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
