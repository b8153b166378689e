/*
 * Serves as a shared base for the app's fragment activities. On creation it sets the theme and
 * layout, initializes the shared AppGlobals state, restarts the location service when the activity
 * is recreated from saved state, and gives each ApeComm that lacks one a handler that imports
 * received CSV files into the database. A one-second Handler loop, posted in onResume and removed
 * in onPause, onStop and logOut, refreshes the connection, GPS and mail icons and lets the mailbox
 * close its popup by the current time. The options menu built in onCreateOptionsMenu is kept in
 * fields so that updateIcons and the toggle item can change it later. onActivityResult handles the
 * Bluetooth printer choice and picked open orders.
 */
package fi.dallatra.ape;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class BaseFragmentActivity extends FragmentActivity {
	private final static String TAG = "BaseFragmentActivity";
	/**
	 * Request code passed to startActivityForResult for the Bluetooth device picker and matched
	 * again in onActivityResult.
	 */
	private final static int ACTIVITYRESULT_BLUETOOTH = 101;
	/**
	 * Public so other code can start an open-order picker with it; a RESULT_OK answer carries
	 * ORDER_ID, which onActivityResult hands to the apecomm0 connection.
	 */
	public final static int PICK_OPEN_ORDER_REQUEST=102;
	
	/**
	 * Stays null until onCreateOptionsMenu runs; onResume and updateIcons check it before touching
	 * menu items.
	 */
	private Menu menu= null;
	
	/**
	 * Created once in backgroundTimer; runnable reschedules itself on this handler every 1000 ms
	 * until a lifecycle method removes it.
	 */
	private Handler handler;
	private Runnable runnable;
	
	private MenuItem emailMenuItem; // this menuitem needs to be updated

	private MenuItem gps; //GPS
	private Logger log;
	
	@Override
    protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_base);

		AppGlobals.initialize(this);
		log=Logger.getLogger(this.getLocalClassName());
		// A non-null saved state means the activity is being recreated, so the location service is
		// started again; from API 26 on, Android expects startForegroundService for this.
		if (savedInstanceState != null) {
			// restart location service.
			Intent serviceIntent = new Intent(this, ApeLocationService.class);
			if (Build.VERSION.SDK_INT >= 26) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}
			log.info("Location service restarted.");
		}
		// Only builds the handler and runnable; the loop does not tick until onResume posts it.
		backgroundTimer();

		//make sure every ApeComm object has sqliteupdatecsvhandler set:
		for (final ApeComm comm: AppGlobals.Comm.values()) {
			if (comm.getSqliteUpdateCSVHandler()==null) {
				Log.d("testi","sqliteupdatecsvhandler set at "+this.getLocalClassName());
				comm.setSqliteUpdateCSVHandler(new IApeCommHandler() {
					@Override
					public void handleSQLiteUpdateCSV(String fileName, boolean testMode) {
						FileInputStream is = null;
						try {
							Log.d("CustomerList","CSV-import: "+fileName);
							is = openFileInput(fileName);
							// The file is read as UTF-8 from the app's private storage and
							// imported under this comm's name. On success the last-update
							// timestamp is set, and in test mode the file is deleted afterwards.
							AppGlobals.Database.importCSV(new InputStreamReader(is,"UTF-8"),testMode,comm.getCommName());
							AppGlobals.Database.setLastUpdateTimestamp();
							if (testMode) {
								AppGlobals.AFS.deleteFile(fileName);
							}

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
							try {
								is.close();
							} catch (Exception ignored) {
							}
						}
					}

				});
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
		// Stops the icon loop while the activity is not visible; onResume posts it again.
		handler.removeCallbacks(runnable);
    }
    
    /**
     * The null check keeps a single handler and runnable across repeated calls; after onDestroy
     * clears both, a new call would rebuild them.
     */
    protected void backgroundTimer () {
    	// Handler et al to handle stuff that needs background actions
    	if (handler == null) {
    		handler = new Handler();
	        runnable = new Runnable() {
	            public void run() {
	            		updateBGStuff();
	                   // The same runnable instance is posted each time, so one
	                   // removeCallbacks(runnable) ends the whole loop.
	                   handler.postDelayed(this, 1000);
	            }
	
	        };
    	}
	}
	
	/**
	 * Inflates the base menu and keeps references to the items that are
	 * updated later.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.menu_base, menu);

		// Kept so later callbacks can find items; gps is cached for updateIcons.
		this.menu = menu;
		gps = menu.findItem(R.id.action_gps);

		// update autoShowNewMessages state
		if (AppGlobals.Mailbox!=null) menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());

		// Remove IMSG stuff if the module is disabled
		if (!AppGlobals.EMOD_IMSG) {
			menu.findItem(R.id.action_imsg).setVisible(false);
			// With the module off, the mailbox global is cleared, so every later Mailbox null
			// check in this class skips mail handling.
			AppGlobals.Mailbox =null;
		}

		// Assigned even when the item is hidden; updateIcons changes its icon only while Mailbox
		// is non-null.
		emailMenuItem = menu.findItem(R.id.action_imsg);
		updateIcons();
		return true;
	}

	/**
	 * Handles the items of the base menu; unhandled items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle item selection
		final int id = item.getItemId();
		// Consumes the event without further action.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == R.id.action_mainactivity_icon_internet) {
			// With fewer than two connections, only apecomm0 is reported, together with the server
			// address it is connected to. Otherwise one status line is built per connection, so
			// two comms give two lines, each ended with a newline.
			if (AppGlobals.Comm.size() < 2) {
				if (AppGlobals.Comm.get("apecomm0").isConnected()) {
					ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_ok, AppGlobals.Comm.get("apecomm0").getConnectedServerAddress()), this);
				} else {
					ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_notok), this);
				}
			} else {
				StringBuilder msg = new StringBuilder();
				for (ApeComm comm : AppGlobals.Comm.values()) {
					if (comm.isConnected()) {
						msg.append(getString(R.string.gprs_multiple_connection_ok, comm.getCommName()));
					} else {
						msg.append(getString(R.string.gprs_multiple_connection_notok, comm.getCommName()));
					}
					msg.append("\n");
				}
				ApeAndroid.showDialogOk(getString(R.string.gprs_connection), msg.toString(), this);
			}
			return true;
		} else if (id == R.id.action_mailbox_newmessages) {
			MenuItem autoShowNewMessages = menu.findItem(R.id.action_mailbox_newmessages);
			// The new state is the inverse of the item's own checked state; the mailbox setting is
			// then made to follow the item.
			boolean setChecked = !autoShowNewMessages.isChecked();
			Log.d(TAG,"set autoShowNewMessages: "+setChecked);
			autoShowNewMessages.setChecked(setChecked);
			// apply the setting to the mailbox
			if (AppGlobals.Mailbox!=null) AppGlobals.Mailbox.setAutoShowNewMessage(setChecked);
			if (setChecked) {
				Toast.makeText(this, R.string.action_mailbox_newmessages_on, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.action_mailbox_newmessages_off, Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (id == R.id.action_imsg) {
			runOnUiThread(new Runnable() {
				public void run() {
					AppGlobals.Mailbox.showMailbox(false);
				}});
			return true;
		} else if (id == R.id.action_gps) {
		    // hasGPSFix is a static flag read directly from ApeLocationService. This branch, like
		    // the theme branch, then continues to the base class call at the end.
		    if (ApeLocationService.hasGPSFix) {
                ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_ok), this);
            } else {
                ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_not_ok), this);
            }
		} else if (id == R.id.action_theme) {
			// theme item is left to the base class
		} else if (id==R.id.action_sessioninfo) {
			try {
				// Shows whether locations are ready and the locations version; any error while
				// reading them is only logged.
				if (AppGlobals.TDS!=null)
					ApeAndroid.showDialogOk("Data info","Alueet ladattu: "+(AppGlobals.TDS.isLocationsReady()?"kyllä":"ei")+"\n"+
													"Aluetietokanta: "+AppGlobals.TDS.getLocationsVersion(),this);
			} catch (Exception e) {
				log.error("Datainfo show: ",e);
			}
			return true;
		} else if (id == R.id.action_manualsqliteupdate) {
			try {
				log.info("** Manual SQLiteUpdate invoked **");
				for (ApeComm comm: AppGlobals.Comm.values()) {
					// Each connection is asked for an update from the same fixed timestamp. The
					// first exception stops the loop, so later connections are not asked, and an
					// error dialog is shown.
					comm.getSQLiteUpdate("2000-01-01 00:00:00");
				}
			} catch (Exception e) {
				log.error("action_manualsqliteupdate",e);
				ApeAndroid.showDialogOk(getString(R.string.error_title),getString(R.string.update_request_failed),this);
			}
		} else if (id == android.R.id.home) {
			// The Up button closes this activity.
			finish();
			return true;
		} else if (id == R.id.action_versioninfo) {
			// Falls back to the not-registered text unless carReady is true, in which case carReg
			// from the configuration is shown.
			String carReg = getString(R.string.productinfo_notreg);
			try {
				if (AppGlobals.Conf.getBoolean("carReady"))
					carReg = AppGlobals.Conf.getString("carReg");
				ApeAndroid.showDialogOk(getString(R.string.productinfo_title), getString(R.string.productinfo_sw) + "Android/BussiAPE" + "\n" +
																				getString(R.string.productinfo_version) + ProductInfo.getApeVersion(getApplicationContext()) + "\n" +
																				getString(R.string.productinfo_car) + carReg, this);
			} catch (Exception e) {
				log.error("versionInfo",e);
			}
			return true;
		} else if (id == R.id.action_bluetooth) {
				Intent intent = new Intent(getApplicationContext(), BluetoothActivity.class);
			// The extra tells the picker what the chosen device is for; the answer returns through
			// onActivityResult with ACTIVITYRESULT_BLUETOOTH.
			intent.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_printer));
			startActivityForResult(intent, ACTIVITYRESULT_BLUETOOTH);
			return true;
		} else if (id == R.id.action_appsettings) {
				Intent i = new Intent(this, fi.dallatra.ape.SettingsActivity.class);
        startActivity(i);
	    }
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The mailbox popup is closed before the activity goes away.
		if (AppGlobals.Mailbox!=null) AppGlobals.Mailbox.closePopup();
		super.onDestroy();
		Log.d("testi", this.getLocalClassName()+" destroyed");
		// Removing the callback and dropping both references ends the loop for good; only
		// backgroundTimer creates them again.
		handler.removeCallbacks(runnable);
		handler = null;
		runnable = null;

	}

	public void logOut(View v) {
		Log.d("testi", this.getLocalClassName()+" logOut");
		// Stops the one-second refresh loop; it restarts at the next onResume.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	/**
	 * Fills a dialog from the configuration and writes the edits back only when OK succeeds;
	 * Cancel just dismisses it.
	 */
	public void showChauffeurSettingsDialog() {
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.dialog_chauffeursettings);
		dlg.setTitle("Liikennöitsijä-asetukset");
		final EditText etCName = (EditText) dlg.findViewById(R.id.chauffeur_cname);
		final EditText etCId = (EditText) dlg.findViewById(R.id.chauffeur_cid);
		final EditText etCPhone = (EditText) dlg.findViewById(R.id.chauffeur_cphone);
		final EditText etDiscount = (EditText) dlg.findViewById(R.id.chauffeur_discount);
		final TextView tvPaymentId = (TextView) dlg.findViewById(R.id.chauffeur_travelpaymentid);
		final EditText cEmail = (EditText)dlg.findViewById(R.id.chauffeur_cemail);
		
		etCName.setText(AppGlobals.Conf.optString("cCompanyName"));
		etCId.setText(AppGlobals.Conf.optString("cCompanyId"));
		etCPhone.setText(AppGlobals.Conf.optString("cPhone"));
		etDiscount.setText(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
		tvPaymentId.setText(getString(R.string.csettings_tpid, AppGlobals.TPM.peekNextPaymentId(), AppGlobals.TPM.peekNextTravelId()));
		cEmail.setText(AppGlobals.Conf.optString("cEmail"));
		
		Button okBtn = (Button) dlg.findViewById(R.id.chauffeur_okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// Save chauffeur settings
					log.info("CHAUFFEUR SETTINGS MODIFIED:");
					log.debug("My discount-%: " + etDiscount.getText());
					// The discount is parsed before any key is written. A non-numeric value such
					// as "abc" raises NumberFormatException, shows the format toast and leaves the
					// dialog open, while "10" stores 10 and goes on to save all fields.
					AppGlobals.Conf.put("meterDiscount", Integer.valueOf(etDiscount.getText().toString()));
					AppGlobals.Conf.put("cCompanyName", etCName.getText());
					AppGlobals.Conf.put("cCompanyId", etCId.getText());
					AppGlobals.Conf.put("cPhone", etCPhone.getText());
					AppGlobals.Conf.put("cEmail", cEmail.getText());
					// Persists the changed configuration; any failure here shows the failure toast
					// and keeps the dialog open.
					AppGlobals.saveClientConf();
					Toast.makeText(getApplicationContext(), getString(R.string.settings_saved_successfully), Toast.LENGTH_SHORT).show();
					dlg.dismiss();
				} catch (NumberFormatException nfe) {
					log.error("saveChauffeurSettings NFE", nfe);
					Toast.makeText(getApplicationContext(), getString(R.string.discount_wrong_format), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					log.error("saveChauffeurSettings", e);
					Toast.makeText(getApplicationContext(), getString(R.string.settings_saved_failure), Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button cancelBtn = (Button) dlg.findViewById(R.id.chauffeur_cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	@Override
	public void onResume() {
		super.onResume();       
		// Restarts the refresh loop with its first tick after one second; onPause removes it
		// again.
		handler.postDelayed (runnable, 1000);
		// update autoShowNewMessages state
		if ((menu!=null) && AppGlobals.Mailbox!=null) menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());
		updateIcons();
		Log.d("testi", this.getLocalClassName()+" resumed");
		// Registers this activity as the mailbox's current one each time it comes to the front.
		if (AppGlobals.EMOD_IMSG && AppGlobals.Mailbox!=null) { AppGlobals.Mailbox.setActiveActivity(this); log.debug("mailbox active set to: "+this.getLocalClassName()); }
	}

	/**
	 * Runs from onCreateOptionsMenu, onResume and every loop tick. The mail icon needs
	 * emailMenuItem and the other icons need menu, so nothing changes before the menu has been
	 * built. For example, one new message selects new_email_1, and zero selects email_1.
	 */
	protected void updateIcons () {
		// Update mail icon
		if (AppGlobals.Mailbox!=null) {
			if (emailMenuItem!=null)
				if (AppGlobals.Mailbox.getNewMessageCount()>0) {
					emailMenuItem.setIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.new_email_1, null));
				} else {
					emailMenuItem.setIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.email_1, null));
				}
		}
		
		// Update connection and GPS icons
		if (menu!=null) {
			MenuItem item = menu.findItem(R.id.action_mainactivity_icon_internet);
			// The connection icon reflects only apecomm0, even when more connections exist.
			if (AppGlobals.Comm.get("apecomm0").isConnected()) {
				item.setIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.gprs_green, null));
			} else {
				item.setIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.gprs_red, null));
			}

			if (ApeLocationService.hasGPSFix) {
			    gps.setIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.gps_green, null));
			} else {
			    gps.setIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.gps_red, null));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
	    super.onActivityResult(requestCode, resultCode, resultIntent);
        Log.d(TAG, "onActivityResult: "+requestCode+" "+resultCode);
        if (requestCode == ACTIVITYRESULT_BLUETOOTH) {
            log.info("ACTIVITYRESULT_BLUETOOTH: "+resultCode);
            // The chosen address is saved under BT.Printer, and any existing printer is closed
            // before a new BluetoothService replaces it; a save error is only logged.
            if (resultCode == RESULT_OK) {
                // Handle the Bluetooth device address the user selected.
                String btdevice = resultIntent.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected BTdev address: "+btdevice);
                // close BT if it's connected
                if (AppGlobals.Printer!=null) AppGlobals.Printer.close();
                // Save selected BTdev MAC to configuration
                try {
                    AppGlobals.Conf.put("BT.Printer", btdevice);
                    AppGlobals.saveClientConf();
                } catch (Exception e) {
                    log.error("Error saving BT address: "+e.getMessage());
                }
                // initialize BT Printer services
                AppGlobals.Printer = new BluetoothService("Printer");
                // connect to selected device if the user wanted it
                if (btdevice.equals("")) {
                    log.debug("BT Printer: user disabled printer.");
                } else {
                    AppGlobals.Printer.start(btdevice);
                    byte[] btmsg;
                    try {
                        // A short text is sent to confirm the link; UTF-8 is always supported in
                        // Java, so the empty catch is not reached in practice.
                        btmsg = ("TULOSTIN KYTKETTY" + "\n").getBytes("UTF-8");
                        AppGlobals.Printer.send(btmsg);
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        } else if (requestCode == PICK_OPEN_ORDER_REQUEST) {
				if (resultCode == RESULT_OK) {
					try {
						Log.d(TAG, "takeOrder: " + resultIntent.getStringExtra("ORDER_ID"));
						// The picked order id goes to apecomm0; any failure is logged and shown as
						// an error dialog.
						AppGlobals.Comm.get("apecomm0").takeOpenOrder(resultIntent.getStringExtra("ORDER_ID"));
					} catch (Exception e) {
						log.error("PICK_OPEN_ORDER_REQUEST", e);
						ApeAndroid.showDialogOk(getString(R.string.main_openorders_error_title), getString(R.string.main_openorders_error), this);
					}
				}
			}
    }
	
	/**
	 * Each tick posts the icon update and the mailbox popup check, given the current time in
	 * milliseconds, to the UI thread.
	 */
	protected void updateBGStuff () {
		// Do the gui related stuff in UI thread
		runOnUiThread(new Runnable() {
            public void run() {
            	// Update icons
            	updateIcons();
            	// Update mailbox stuff
            	if (AppGlobals.Mailbox!=null) AppGlobals.Mailbox.closePopup(System.currentTimeMillis());
            	}});
	}
	
	/**
	 * Compares the given class name with every running service the ActivityManager reports, and
	 * returns false if none matches.
	 */
	protected boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
