/*
 * Holds the app's process-wide state in public static fields, which other code reads directly, and
 * builds it in initialize, which an Activity calls. initialize opens the database and installs an
 * uncaught-exception logger. It then loads client.conf, or the bundled template on a new install,
 * and merges in missing keys from a bundled update file. Next it builds ApeComm connections from
 * the tmcpAddrs keys and, outside LoginActivity, reconnects apecomm0 and starts TDS and Mailbox,
 * before setting up the Bluetooth printer and the NETS terminal. A non-null initializeDoneHandle
 * marks that setup is done, and deinitialize clears it so setup can run again.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import fi.dallatra.ape.afs.ApeFS;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentService;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IConnectionHandler;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppGlobals extends MultiDexApplication {

    public static final String PREFS_KALUSTO = "prefs_kalusto";
    public static final String PREFS_BULLETINS="prefs_bulletins";
    public static final String PREFS_BULLETINS_STATES="prefs_bulletins_states";

    public static String LogFileRoot;
    public static String AppDataRoot;

    /**
     * Captured only while null, so later initialize calls keep the original handler instead of
     * capturing the logging handler installed below, which would then forward to itself.
     */
    private static Thread.UncaughtExceptionHandler androidDefaultUEH; //Android OS default uncaught exception handler

    /**
     * Keys run from "apecomm0", built from tmcpAddrs, to "apecomm8", built from tmcpAddrs9; a key
     * is absent when its address is missing or empty.
     */
    public static HashMap<String, ApeComm> Comm=new HashMap<String, ApeComm>();
    public static Mailbox Mailbox=null;
    public static TDS TDS;
    public static ApeFS AFS=null;
    public static JSONObject Conf;
    public static TravelPaymentManager TPM=null;
    public static BluetoothService Printer;
    public static DatabaseHandler Database;
    public static NetsCardPaymentService NetsPCI=null;
    public static boolean EMOD_METER=false; //Electronic simulated metering or not
    public static boolean EMOD_TDS=false; //TDS module enabled or not
    public static boolean EMOD_IMSG=false; //Electronic Messages

    public static SharedPreferences commPrefs;
    public static SharedPreferences bulletinPrefs;
    public static boolean connectionMessageShown=false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Prints the done handle, which is null on a fresh process and non-null when the process
        // already ran initialize.
        Log.w("AppGlobals", "****** ONCREATE CALLED already "+initializeDoneHandle+" ******");
    }

    /**
     * The "comm" file holds the saved login values (userId, carRegNumber, carPIN, kms, pin) that
     * initialize uses to reconnect.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences("comm", Context.MODE_PRIVATE);
    }

    /**
     * Null until initialize reaches its last line; deinitialize resets it to null.
     */
    public static Object initializeDoneHandle=null;

    /**
     * Copies in 1024-byte chunks until read returns -1 and returns the total bytes written;
     * neither stream is closed here.
     */
    private static int copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read, written=0;
        while(true) {
            read = in.read(buffer);
            if(read == -1)
                break;
            out.write(buffer, 0, read);
            written+=read;
        }
        return written;
    }

    public static void initialize(final Activity inst) {
        Logger log=LogManager.getLogger("Globals");
        final Context ctx=inst.getApplicationContext();
        // The preferences are refreshed on every call, even when the early return below skips the
        // rest.
        commPrefs = getSharedPreferences(ctx);
        bulletinPrefs = ctx.getSharedPreferences(PREFS_BULLETINS, ctx.MODE_PRIVATE);

        //Already initialized? Do nothing...
        if(initializeDoneHandle!=null) return;

        AppGlobals.LogFileRoot=ctx.getApplicationInfo().dataDir+File.separator+"ape";
        AppGlobals.AppDataRoot=ctx.getApplicationInfo().dataDir +File.separator+"ape";

        //Database is initialized first.
        Database=new DatabaseHandler(ctx);
        // Database is created before anything else so later setup can rely on it; an exception
        // here leaves the done handle null, so the next call retries.
        Database.init();
        Database.copyDatabase();

        if(androidDefaultUEH==null) androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        log.debug("default UEH: " +androidDefaultUEH);
        //If uncaught exception happens at any thread, it will be catched here
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                // Logs the failing thread's name and stack, then hands the exception to the
                // captured Android handler so the platform's normal crash handling still runs.
                LogManager.getLogger("Globals").error("UNHANDLED EXCEPTION @ thread "+t.getName(), e);

                //let the default handler deal with the exception
                androidDefaultUEH.uncaughtException(t, e);
            }
        });

        // Tells the catch block whether client.conf itself failed to load (treated as a new
        // install) or only the update merge after it failed.
        boolean confLoaded=false;
        try {
            AFS=new ApeFS(ctx, AppGlobals.AppDataRoot);
            log.info("loading client.conf...");
            InputStream clientconffile=ctx.openFileInput("client.conf");
            String clientconf=ApeUtil.streamReadToEnd(clientconffile);
            clientconffile.close();
            Conf=(JSONObject) new JSONTokener(clientconf).nextValue();
            confLoaded=true;
            log.info("Conf initialized.");
            // Flags are read right after loading so they hold even if the update merge below
            // throws.
            EMOD_IMSG=Conf.optBoolean("EMOD_IMSG", false);
            EMOD_METER=Conf.optBoolean("EMOD_METER", false);
            EMOD_TDS=Conf.optBoolean("EMOD_TDS", false);
            /* Adding updates to client.conf */
            InputStream updatefile=ctx.getResources().openRawResource(R.raw.client_updates);
            String confupdates=ApeUtil.streamReadToEnd(updatefile);
            updatefile.close();
            JSONObject upd=(JSONObject) new JSONTokener(confupdates).nextValue();
            Iterator<String> it=upd.keys();
            int confchgs=0;
            // Only keys that Conf lacks are added, so existing values win; for updates {a:1,b:2}
            // with Conf holding a, only b is added and confchgs becomes 1.
            while(it.hasNext()) {
                String key=it.next();
                if(!Conf.has(key)) {
                    android.util.Log.d("client_updates.json", "adding: "+key);
                    Conf.put(key, upd.get(key));
                    confchgs++;
                }
            }
            // Writes the file only when at least one key was added.
            if(confchgs>0)
                AppGlobals.saveClientConf();
            log.debug(Conf.toString(1));
        } catch (java.lang.Exception ex2) {
            // After a failed merge, Conf keeps the loaded values; otherwise the bundled template
            // becomes Conf, held in memory only and not saved here.
            if(confLoaded) log.error("client.conf updates failed", ex2);
            else try {
                log.warn("client.conf config file not found <-> THIS MUST BE NEW INSTALL");
                InputStream inputStream = ctx.getResources().openRawResource(R.raw.client);
                String template=ApeUtil.streamReadToEnd(inputStream);
                inputStream.close();
                Conf=(JSONObject) new JSONTokener(template).nextValue();
            } catch (java.lang.Exception saveex) {
                log.fatal("client.conf.json creation from template failed", saveex);
            }
            EMOD_IMSG=Conf.optBoolean("EMOD_IMSG", false);
            EMOD_METER=Conf.optBoolean("EMOD_METER", false);
            EMOD_TDS=Conf.optBoolean("EMOD_TDS", false);
        }

        try {
            ApeCommCertificates certs=new ApeCommCertificates(ctx);
            // Drops the handlers of earlier connections before the map is cleared and rebuilt.
            for(ApeComm c : Comm.values()) c.setConnHandler(null);
            Comm.clear();

            if(Conf.has("tmcpAddrs")) {
                if (!Conf.getString("tmcpAddrs").isEmpty())
                   Comm.put("apecomm0", new ApeComm(Conf.getString("tmcpAddrs"), Conf.getInt("tmcpPort"), certs, ProductInfo.getApeVersion(ctx), ctx, "apecomm0"));
            }
            // i runs from 1 to 8, so i=1 reads "tmcpAddrs2" into "apecomm1"; every connection
            // shares tmcpPort.
            for(int i=1; i<9; i++)
                if(Conf.has("tmcpAddrs"+String.valueOf(i+1)))
                    if(!Conf.getString("tmcpAddrs"+String.valueOf(i+1)).isEmpty())
                        Comm.put("apecomm"+String.valueOf(i), new ApeComm(Conf.getString("tmcpAddrs"+String.valueOf(i+1)), Conf.getInt("tmcpPort"), certs, ProductInfo.getApeVersion(ctx), ctx, "apecomm"+String.valueOf(i)));
            log.info("ApeComm initialized.");
        } catch (java.lang.Exception ex2) {
            log.fatal("Initializing Comm:", ex2);
        }

        /*Comm Protocol Connection Events Handler <apecomm>
         *the main thing is to avoid trying to reconnect if we are the at LoginActivity...
         */
        if((!inst.getLocalClassName().equals("LoginActivity")) && (!inst.getLocalClassName().equals("fi.dallatra.ape.LoginActivity")) ) {
            // If no apecomm0 was created, the null from get makes this block throw, and the catch
            // below only logs it.
            try {
                log.debug("reconnecting...");
                Comm.get("apecomm0").setConnHandler(new IConnectionHandler() {
                    public void connectionEvent(boolean success, String info) {
                        // The handler removes itself, so it reacts only to the first connection
                        // event.
                        Comm.get("apecomm0").setConnHandler(null);
                        log.debug("connectionEvent: "+info);
                        if(success) {

                            // Connection OK, reuse the session info
                            ApeComm.SessionInfo ss = Comm.get("apecomm0").getSessionInfo();
                            // Base ids are offset by the files already on disk; TravelBaseID 100
                            // with 3 travel files passes 103 as the travel base.
                            ss.logOutKilometers=0;

                            // Services restart, base ids counted
                            AppGlobals.TPM = new TravelPaymentManager(ctx, ss.CarId,
                                    ss.TravelBaseID + AFS.getNumOfTravelFilesAtStartup(),
                                    ss.ReceiptBaseID + AFS.getNumOfPaymentFilesAtStartup(), ss.YID);
                            log.info("IDS: " + AppGlobals.TPM.nextTravelId().FullId + " " + AppGlobals.TPM.nextPaymentId().FullId);
                        } else {
                            //Connection not established...stop
                            Comm.get("apecomm0").stop(0);
                        }

                    }
                });
                // Uses the login values saved in the "comm" preferences, with "" or 0 when a value
                // was never stored.
                Comm.get("apecomm0").start(commPrefs.getString("userId", ""), commPrefs.getString("carRegNumber", ""), commPrefs.getString("carPIN", ""), commPrefs.getInt("kms", 0), commPrefs.getString("pin", ""));
                log.debug("reconnected after crash");
            } catch (java.lang.Exception ex2) {
                log.fatal("Initializing Comm:", ex2);
            }

            // TDS receives apecomm0 as found in the map, which may be null.
            if(EMOD_TDS) {
                TDS=new TDS(ctx, Comm.get("apecomm0"));
                TDS.start();
            }
            // The null check keeps one Mailbox per process, since deinitialize does not clear it.
            if (EMOD_IMSG && AppGlobals.Mailbox == null) {
                AppGlobals.Mailbox = new Mailbox(inst);
                log.debug("Mailbox created at AppGlobals");
            }
        }


        try {
            FeeTable.loadFeeTable();
            // Any earlier printer is closed before a new one may replace it; a BT.Printer value
            // must have at least two characters to enable printing.
            if(Printer!=null) Printer.close();
            if(Conf.has("BT.Printer")&& Conf.getString("BT.Printer").length()>1) {
                log.info("BT Receipt Printer init.");
                Printer = new BluetoothService("Printer");
                Printer.start(Conf.getString("BT.Printer"));
            } else log.debug("BT Receipt Printer is not enabled.");

        } catch(Exception ex0) {
            log.error("Peripherals init", ex0);
        }

        try {
            // pciType 2 selects the NETS terminal; an open failure is logged and shown to the user
            // in a dialog on inst.
            if(Conf.optInt("pciType", 0)==2) {
                log.warn("LoginActivity: NETS init starting...");
                NetsPCI=new NetsCardPaymentService(ctx, "", ProductInfo.getApeVersion(ctx), Conf.optInt("carId", 0));
                NetsPCI.open();
            }
        } catch(Exception ex1) {
            log.error("Payment Terminal", ex1);
            ApeAndroid.showDialogOk(ctx.getString(R.string.cardpayment_term_init_error_title), ctx.getString(R.string.cardpayment_term_init_error, ex1.getMessage()), inst);
        }
        // Set last, after every setup step has run or logged its failure.
        initializeDoneHandle = new Object();
    }

    public static void deinitialize() {
        Log.i("deinit", "deinit called...");


        try {
            // An exception in any close skips the remaining closes, but Printer and NetsPCI are
            // still nulled below; Comm, TDS, Mailbox and Database stay as they are.
            Database.finalCloseDatabase();
            if(Printer!=null) Printer.close();
            if(NetsPCI!=null) NetsPCI.close();
        } catch(Exception e) {
            Log.e("deinitialize", e.getMessage());
        }
        Printer=null;
        NetsPCI = null;

        initializeDoneHandle=null;
    }

    public static void saveClientConf() throws Exception {
        // Writes Conf with one-space indentation through AFS, which initialize creates before any
        // save.
        AppGlobals.AFS.saveMiscFile("client.conf", AppGlobals.Conf.toString(1));
    }

}
