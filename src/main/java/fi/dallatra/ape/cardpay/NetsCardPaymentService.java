/*
 * Drives a Bluetooth card payment terminal through a shared static BaxiCtrl instance. open()
 * configures BAXI once, selects the single paired reader, opens it and starts a background thread
 * that sends transactions once a day. Payments, offline payments and refunds are requests whose
 * outcome arrives later through BaxiEventListener, which fills the receipt buffer, display text
 * and terminal info, and notifies the IPaymentTransactionListener. The connected flag is set both
 * by Bluetooth ACL broadcasts and by BAXI connect callbacks. isConnected() counts repeated
 * disconnected polls and then calls repairConnection(), which closes and reopens on its own
 * thread. close() sets BAXI to null, so the payment methods need a prior open().
 */
package fi.dallatra.ape.cardpay;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import eu.quamera.baxi.client.AdministrationArgs;
import eu.quamera.baxi.client.BarcodeReaderEventArgs;
import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.client.BaxiCtrlEventListener;
import eu.quamera.baxi.client.BaxiErrorEventArgs;
import eu.quamera.baxi.client.DisplayTextEventArgs;
import eu.quamera.baxi.client.JsonReceivedEventArgs;
import eu.quamera.baxi.client.LastFinancialResultEventArgs;
import eu.quamera.baxi.client.LocalModeEventArgs;
import eu.quamera.baxi.client.PrintTextEventArgs;
import eu.quamera.baxi.client.SendJsonArgs;
import eu.quamera.baxi.client.StdRspReceivedEventArgs;
import eu.quamera.baxi.client.TLDReceivedEventArgs;
import eu.quamera.baxi.client.TerminalReadyEventArgs;
import eu.quamera.baxi.client.TransferAmountArgs;
import eu.quamera.baxi.pcl.PCLDevice;
import eu.quamera.baxi.pcl.PCLReader;

import fi.dallatra.ape.R;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Each instance registers its own broadcast receiver, but all instances drive the one static BAXI,
 * so they share a single terminal session. Its flags are written from BAXI callbacks, the
 * broadcast receiver and the worker threads.
 */
public class NetsCardPaymentService {

    // Utility URL base for Reporting usage info
    private static final String URL_REPORT_PAYMENT ="https://paycard.example/paycardservice/";

    // Utility URL for reporting Payment Terminal Serial Number and car id
    private static final String URL_REPORT_SERVICE = URL_REPORT_PAYMENT + "?a=TermInfo&carId=%d&tid=%s&tsn=%s&ver=%s&c=CLIENT_KEY_PLACEHOLDER";
    private ReportServiceTask loginTask;

    /**
     * The Operator ID - always zeros.
     */
    private final static String OPER_ID = "0000";

    /**
     * Number of disconnected isConnected() checks after which the connection is repaired.
     */
    static final int RECONNECT_PAYMENT_TERMINAL_INTERVAL = 60;

    /**
     * Countdown of disconnected checks until repairConnection() is triggered
     */
    private int reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;

    /**
     * The BaxiCtrl instance
     */
    public static BaxiCtrl BAXI;
    /**
     * Used to build BaxiCtrl and PCLReader, read error strings from resources, open preferences
     * and register the Bluetooth receiver.
     */
    private Context ctx;

    /**
     * Chosen by open() and never cleared by close(), so a repair reconnects to the same reader
     * instead of scanning the paired list again.
     */
    private BluetoothDevice device = null;

    private String carIdentRegNumber = null;

    /**
     * True between a connect event (Bluetooth ACL or BAXI OnConnected) and the next disconnect,
     * and reset by open() and close(). It also gates the send thread and tells OnLocalMode and
     * OnBaxiError whether an event is a startup failure.
     */
    private boolean connected = false;
    /**
     * Set by OnLocalMode when a result other than 1 arrives before connected is true; only open()
     * clears it.
     */
    private boolean failedFatally = false;

    /**
     * Terminal Info of the connected NETS device
     */
    private PaymentTerminalInfoPackage ptip = null;

    /**
     * The last BAXI error received by baxi event listener
     */
    private String lastError = "N/A";
    /**
     * Written into the vendor info string by open().
     */
    private int versionInfo;
    /**
     * Written into the vendor info string and used as the first value of the report URL.
     */
    private int carIdentInfo;
    /**
     * Interface used for notifications to UI
     */
    private IPaymentTransactionListener listener = null;
    /**
     * Signed amount of the latest request: positive for doPay and doPayOffline, negated by
     * doRefund, so a 1500 cent refund stores -1500.
     */
    private int lastPaymentAmountCents = 0;
    private Logger log;
    /**
     * Stored by the constructor; open() picks the device from the paired reader list rather than
     * from this value.
     */
    private String btDeviceId;
    /**
     * Polled by the send thread between its sleeps; open() clears it, while close() and the repair
     * thread set it.
     */
    private boolean stopThreads = false;
    /**
     * Collects printed text from OnPrintText until popReceiptBuffer() drains it.
     */
    private StringBuilder sbReceiptBuffer;
    /**
     * Private "NETSShared" preferences, holding "lastTransactionDay" for the daily send check.
     */
    private SharedPreferences prefs;
    private Thread transactionsSendThread = null;
    /**
     * Limits the terminal info report to one successful start per service instance, even when the
     * terminal becomes ready several times.
     */
    private boolean reportSent;
    /**
     * Latest terminal display text, kept so callers can poll it as well as receive it through the
     * listener.
     */
    private String lastDisplay = "";

    private Thread repairThread = null;
    /**
     * Set inside the synchronized repairConnection() and cleared by the repair thread when its
     * reopen attempt ends, so only one repair runs at a time.
     */
    private boolean repairInProgress = false;

    /**
     * Lets callers tell a deliberate close and reopen cycle apart from a plain disconnect.
     */
    public boolean isRepairInProgress() {
        return repairInProgress;
    }


    // Listen for Bluetooth connection and disconnection events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {


        // Receives ACL events for every Bluetooth device, so it acts only on the selected
        // terminal. Until open() sets device, all events are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BluetoothDevice dv = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Addresses are compared as strings, so another paired device connecting or dropping
            // does not change connected.
            if (device != null && device.getAddress().equals(dv.getAddress())) {

                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                    Log.wtf("netstesti", "connect device address: " + device.getAddress());
                    Log.wtf("netstesti", "connect broadcast address: " + dv.getAddress());

                    log.debug("BAXI OnConnected!");
                    lastError = "";
                    // Same effect as BaxiEventListener.OnConnected, so the terminal counts as
                    // connected as soon as the Bluetooth link forms.
                    connected = true;


                }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    Log.wtf("netstesti", "disconnect device address: " + device.getAddress());
                    Log.wtf("netstesti", "disconnect broadcast address: " + dv.getAddress());

                    log.debug("BAXI disconnect broadcast received!");
                    // Once this is false, each isConnected() poll counts toward
                    // repairConnection().
                    connected = false;
                }

            }

        }
    };

    /**
     * Sends the transactions to the host once a day, retrying in a background thread.
     */
    private void sendTransactionsTimer() {

        // Only the day of year (1 to 366) is compared, so "already sent" means the stored number
        // equals today's number.
        final int thisTransDay = new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);

        // Defaults to 0, which no DAY_OF_YEAR value equals, so the first run on a device always
        // starts the send thread.
        int lastTransactionDay = prefs.getInt("lastTransactionDay", 0);
        log.debug("EMVTIMER: sending transaction if needed. Last send was day: " + lastTransactionDay + "   Today is: " + thisTransDay);

        if (lastTransactionDay == thisTransDay) {
            log.debug("Transactions already sent today.");
            return;
        }

        // Replaced on each open(); close() interrupts only the thread stored here.
        transactionsSendThread = new Thread(new Runnable() {
            // A field of the Runnable, so it grows across failures within one thread: the extra
            // waits are 1, 2, 3 minutes and so on, on top of the 30 second poll.
            int retryCount = 1;
            @Override
            public void run() {
                try {
                    // Checks every 30 seconds; after a failed send waits an extra retryCount minutes.
                    while(!stopThreads) {
                        // Three 10 second sleeps instead of one 30 second sleep let the loop see
                        // stopThreads within about 10 seconds, and an interrupt from close() ends
                        // the wait at once.
                        Thread.sleep(1000 * 10);
                        if (stopThreads) return;
                        Thread.sleep(1000 * 10);
                        if (stopThreads) return;
                        Thread.sleep(1000 * 10);
                        if (stopThreads) return;

                        // While disconnected the loop keeps polling without using up a retry or
                        // raising the wait.
                        if (!connected) {
                            continue;
                        }

                        log.info("EMVTIMER: Starting transactions send " + thisTransDay);
                        Thread.sleep(1000 * 2);
                        // Administration request with a fixed code and the all-zero operator ID;
                        // the code's meaning is defined by BaxiCtrl.
                        AdministrationArgs args = new AdministrationArgs(12600, OPER_ID, "");

                        // A return of 0 means the request was rejected, and the reject code and
                        // info explain why.
                        if (BAXI.administration(args) == 0) {
                            log.error("EMVTIMER: Sending transactions failed, retry soon. Error was: " + BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo());
                            Thread.sleep(1000 * 60 * retryCount);
                            retryCount++;
                            continue;
                        }

                        log.debug("EMVTIMER: Sending transactions " + thisTransDay + " succeeded.");
                        // commit() writes synchronously on this worker thread. The stored day
                        // stops later open() calls from starting another send on the same day.
                        SharedPreferences.Editor editor1 = prefs.edit();
                        editor1.putInt("lastTransactionDay", thisTransDay);
                        editor1.commit();
                        // Success ends the thread, so the next send needs an open() on a different
                        // day.
                        return;
                    }
                } catch (InterruptedException e) {
                // Interrupted while leaving the thread, nothing to log
                } catch (Exception e) {
                    log.error("EMVTIMER", e);
                }
            }
        });
        transactionsSendThread.start();
    }

    /**
     * Construct NetsCardPaymentService object.
     *
     * @param ctx
     * @param btDeviceId The id of the NETS card reader.
     */
    public NetsCardPaymentService(Context ctx, String btDeviceId, int versionInfo, int carIdentInfo) {

        // Only stores settings and registers the receiver; nothing talks to the terminal until
        // open().
        this.btDeviceId = btDeviceId;
        this.carIdentInfo = carIdentInfo;
        this.ctx = ctx;
        this.versionInfo = versionInfo;

        log = LogManager.getLogger("NETSS");
        sbReceiptBuffer = new StringBuilder();
        reportSent = false;
        prefs = ctx.getSharedPreferences("NETSShared", Context.MODE_PRIVATE);

        // We don't want to stop listening to BT states at any time:
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        ctx.registerReceiver(mReceiver, filter);
    }

    /**
     * Opens the NETS client service. Uses the single paired payment terminal and opens BAXI on it.
     *
     * @throws Exception
     */
    public void open() throws Exception {

        log.info("*** NetsCardPaymentService open ***");

        // BaxiCtrl initialization
        if (BAXI == null) {

            // BAXI is static, so this configuration runs only on the first open() or after close()
            // has set BAXI back to null.
            BAXI = new BaxiCtrl(ctx);
            // Every BAXI callback goes to this instance's inner listener, which updates this
            // instance's fields.
            BAXI.addBaxiCtrlEventListener(new BaxiEventListener());

            BAXI.setLogFilePrefix("baxi");
            BAXI.setLogAutoDeleteDays(4);
            BAXI.setTraceLevel(1);
            BAXI.setPowerCycleCheck(0);
            BAXI.setTidSupervision(0);


            BAXI.setHostIpAddress("91.102.24.142");
            BAXI.setHostPort(9670);

            // Character widths BAXI uses when formatting receipt lines and display text.
            BAXI.setPrinterWidth(24);
            BAXI.setDisplayWidth(40);

            BAXI.setUseExtendedLocalMode(1);
            BAXI.setSerialDriver("ingenico");
            BAXI.setAlwaysUseTotalAmountInExtendedLM(1);

            // For example, versionInfo 12 and carIdentInfo 345 give "VER;Ape;12;345;".
            String vendorInfo = VENDOR_STRING_PREFIX +versionInfo+";"+carIdentInfo+";";
            log.debug("NETSS Vendor Info: "+ vendorInfo);
            BAXI.setVendorInfoExtended(vendorInfo);


        }

        // Act like single instance object.
        if (BAXI.isOpen()) {
            // A repeated open() returns here without resetting flags or starting another send
            // thread.
            log.error("BAXI is already open");
            return;
        }

        // Reset before connecting so the new session starts clean. stopThreads must be false, or
        // the new send thread would exit at its first check.
        stopThreads = false;
        failedFatally = false;
        connected = false;

        PCLReader rdr = new PCLReader(ctx);

        // If no device is set, use the only paired reader.
        if (device == null) {

            // If this returns null, nothing is thrown here and the null check below raises the
            // generic message.
            List<PCLDevice> devices = rdr.getPairedReaders();

            if (devices != null) {
                log.info("Number PCLDevices found: " + devices.size());
                // Exactly one paired reader is required; zero or several raise an exception whose
                // message comes from string resources.
                if (devices.size() == 1) {
                    device = devices.get(0).getDevice();

                } else {
                    if (devices.size() == 0) {
                        throw new Exception(ctx.getString(R.string.nets_no_payment_terminals));
                    } else {
                        throw new Exception(ctx.getString(R.string.nets_multiple_payment_terminals));
                    }
                }
            }
        }

        // Also reached when the paired reader list came back null.
        if (device == null) {
            log.info("No Paired Device available");
            throw new Exception("Yhtään Ingenico Bluetooth päätettä ei ole paritettuna laitteen kanssa!");
        }

        // Next try to set current reader address
        log.info("Opening Terminal " + device.getName() + " address: " + device.getAddress());
        // If the reader cannot be selected, BAXI.open() is skipped without an exception, but the
        // send thread still starts and waits for connected.
        if (rdr.setCurrentReader(device.getAddress())) {

            // Finally open BAXI

            if (BAXI.open() != 1) {
                // A failed open is only logged. The caller sees it as isConnected() staying false,
                // which after enough polls starts a repair.
                log.error("BAXI.open() failed! Method Reject: " + BAXI.getMethodRejectCode() + " " + BAXI.getMethodRejectInfo());

            } else {
                log.info("BAXI opened using APIv " + BAXI.getVersion());
            }
        }

        // Always check whether transactions need sending
        sendTransactionsTimer();


    }

    /**
     * May be called when BAXI is already null; then it only stops the send thread.
     */
    public void close() {
        log.debug("Closing BAXI...");

        if (BAXI != null) {
            BAXI.close();
            // Setting the static to null makes the next open() build and configure a fresh
            // BaxiCtrl.
            BAXI = null;
            log.info("BAXI closed.");
            connected = false;
        }
        // Set even when BAXI was already null. The pending send thread exits at its next check,
        // and the interrupt ends any sleep at once.
        stopThreads = true;
        if (transactionsSendThread != null) {
            transactionsSendThread.interrupt();
        }
    }

    private static final String VENDOR_STRING_PREFIX = "VER;Ape;";

    /**
     * Starts a payment transaction.
     *
     * @param amountCents
     * @return true if the transfer request was accepted
     */
    public boolean doPay(int amountCents) {

        // A true return only means the request was accepted; the payment result arrives later
        // through OnLocalMode and onCardPaymentFinished.
        lastPaymentAmountCents = amountCents;

        TransferAmountArgs args = new TransferAmountArgs();

        args.setOperID(OPER_ID);
        // Only slot 1 carries the amount; slots 2 and 3 are sent as zero with the same type code.
        args.setType1(48);
        args.setAmount1(amountCents);
        args.setType2(48);
        args.setAmount2(0);
        args.setType3(48);
        args.setAmount3(0);
        args.setHostData("");
        args.setArticleDetails("");
        args.setPaymentConditionCode("");
        args.setAuthCode("");

        // transferAmount returns 0 on failure.
        if (BAXI.transferAmount(args) == 0) {
            // Code and text are joined without a separator, e.g. code 5 and text "X" give "5X".
            lastError = BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo();
            return false;
        } else {
            lastError = "";
            return true;
        }
    }

    /**
     * Sends the request without checking its result. Any exception, including one thrown because
     * BAXI is null after close(), is only logged.
     */
    public void cancelPayment() {

        AdministrationArgs args = new AdministrationArgs();

        args.AdmCode = 12594;
        try {
            BAXI.administration(args);
        } catch (Exception e) {
            log.debug("Error canceling card payment: " + e.getMessage());
        }
    }

    /**
     * Builds the same request as doPay except for the slot 1 type code and the caller's authCode,
     * which is passed to the terminal.
     */
    public boolean doPayOffline(int amountCents, String authCode) {

        lastPaymentAmountCents = amountCents;

        TransferAmountArgs args = new TransferAmountArgs();

        args.setOperID(OPER_ID);
        args.setType1(64);
        args.setAmount1(amountCents);
        args.setType2(48);
        args.setAmount2(0);
        args.setType3(48);
        args.setAmount3(0);
        args.setHostData("");
        args.setArticleDetails("");
        args.setPaymentConditionCode("");
        args.setAuthCode(authCode);

        // transferAmount returns 0 on failure.
        if (BAXI.transferAmount(args) == 0) {
            lastError = BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo();
            return false;
        } else {
            lastError = "";
            return true;
        }
    }

    public boolean doRefund(int amountCents) {

        // Stored negated so the recorded value shows the direction, while the terminal still
        // receives the positive amount in slot 1.
        lastPaymentAmountCents = -amountCents;

        TransferAmountArgs args = new TransferAmountArgs();

        args.setOperID(OPER_ID);
        args.setType1(50);
        args.setAmount1(amountCents);
        args.setType2(48);
        args.setAmount2(0);
        args.setType3(48);
        args.setAmount3(0);
        args.setHostData("");
        args.setArticleDetails("");
        args.setPaymentConditionCode("");
        args.setAuthCode("");

        if (BAXI.transferAmount(args) == 0) {
            lastError = BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo();
            return false;
        } else {
            lastError = "";
            return true;
        }


    }

    /**
     * Sets the listener notified of terminal and payment events.
     *
     * @param listener
     */
    public void setListener(IPaymentTransactionListener listener) {
        // With a null listener, events still update the fields but notify no one.
        this.listener = listener;
    }

    /**
     * Closes and reopens BAXI in a background thread to reset the payment terminal connection.
     */
    public synchronized void repairConnection() {

        // The flag inside a synchronized method means a call made during a running repair is
        // ignored rather than queued.
        if (!repairInProgress) {
            // Restarting the countdown keeps isConnected() from asking for another repair right
            // after this one.
            reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;
            repairInProgress = true;

            repairThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops the send thread before close(), which sets the flag again.
                        stopThreads = true;
                        // Wait a bit before attempting reopening
                        Thread.sleep(1500);

                        log.warn("ERR_UNEXPECTED_TERMINAL_FRAME received. Attempting to close and reopen BAXI...");
                        // Close and reopen have separate try blocks, so a failed close still goes
                        // on to the reopen attempt.
                        NetsCardPaymentService.this.close();

                        log.debug("close() finished");

                    } catch (Exception e) {
                        log.error("BAXI REPAIR THREAD FAILED. Unable to reset payment terminal!", e);
                    }
                    try {
                        // With the earlier 1.5 seconds, the terminal is left closed for about 8.5
                        // seconds before reopening.
                        Thread.sleep(7000);

                        log.info("Reopen BAXI...");
                        // open() reuses the device chosen earlier and starts the daily send check
                        // again.
                        NetsCardPaymentService.this.open();

                    } catch (Exception e) {
                        log.error("BAXI REPAIR THREAD FAILED. Unable to reset payment terminal!", e);
                    }
                    log.debug("Repair thread ends.");
                    // Cleared even when open() threw, so a later failure can start a new repair.
                    repairInProgress = false;
                }

            });

            repairThread.start();
        }
    }

    /**
     * Returns PaymentTerminalInfoPackage object or null if not initialized.
     *
     * @return
     */
    public PaymentTerminalInfoPackage getTerminalInfoPackage() {
        // Null until the first OnTerminalReady; each later ready event replaces it with a new
        // object.
        return ptip;
    }

    /**
     * Indicates if the service is connected to the NETS payment terminal. Repeated disconnected
     * checks trigger a connection repair.
     *
     * @return
     */
    public boolean isConnected() {
        Log.wtf("netstesti", "repair in progress: " + repairInProgress);
        // Each false poll lowers the counter and one true poll restores it to 60. Polled once a
        // second while down, the 60th false call in a row reaches 0 and triggers
        // repairConnection().
        if (!connected) {
            reconnectPaymentTerminalCounter--;
        } else {
            reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;
        }

        Log.wtf("netstesti", "counter: " + reconnectPaymentTerminalCounter);

        if (reconnectPaymentTerminalCounter <= 0) {
            // Reset here too, so if a repair is already running and ignores the call, another 60
            // false polls pass before the next request.
            reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;
            repairConnection();
        }

        // Returns the current flag; any repair runs in the background and changes it later.
        return connected;
    }

    /**
     * Indicates if the BAXI connection failed on initialization.
     *
     * @return
     */
    public boolean failedFatally() {
        // Only open() clears this flag.
        return failedFatally;
    }

    /**
     * Returns last BAXI error occured
     *
     * @return
     */
    public String getLastError() {
        // "N/A" before any event, empty after an accepted request or a connect, otherwise an error
        // code followed by its text.
        return lastError;
    }



    /**
     * Hands out everything printed since the last call and empties the buffer, so each piece of
     * receipt text is returned once.
     */
    public String popReceiptBuffer() {
        String res = sbReceiptBuffer.toString();
        sbReceiptBuffer.setLength(0);
        return res;
    }

    public String getLastDisplay() {
        return lastDisplay;
    }

    //---------------------------------------------------

    //region JSON stuff
    //---------------------------------------------------
    public void sendJson(String msgFlow) {
        Log.d("NETSS", msgFlow);

        Log.d("NETSS", "sendJson: " + msgFlow.length() + " chars...");

        // 0 means rejected, the same convention as transferAmount and administration.
        int i = BAXI.sendJson(new SendJsonArgs(msgFlow));
        if (i == 0) {
            try {
                int mrc = BAXI.getMethodRejectCode();
                log.error("sendJson: " + mrc + BAXI.getMethodRejectInfo());
                if (mrc == 7100)
                    log.warn("Cannot send JSON because previous operation is in progress still.");
            } catch (Exception e)  // In case BAXI has been closed
            {
                log.error("Error sending JSON: " + e);
            }

        }
        else
        {
            Log.wtf("netstesti", "sendjson succeeded");
            Log.d("BAXI", "sendJson succeeded");

        }
    }

    public void readMagCardTrack2() {
        // Fixed request with "?" in the track2 field; any reply comes back through OnJsonReceived.
        String json = "{\"cardinfo\":{\"ver\":\"1.00\",\"track2\":\"?\"}}";
        SendJsonArgs args = new SendJsonArgs(json);

        int i = BAXI.sendJson(args);
        if (i == 0) {
            log.error("readMagCardTrack2: " + BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo());
        }
        else
        {
            Log.d("BAXI", "sendJson succeeded");
        }
    }
    //---------------------------------------------------
    //endregion JSON stuff

    /**
     * The BaxiCtrl object's event listener class.
     *
     */
    private class BaxiEventListener implements BaxiCtrlEventListener {

        @Override
        public void OnPrintText(PrintTextEventArgs args) {
            log.info("PRINT: " + args.getPrintText());
            // Appended as-is, so several print events build one receipt until popReceiptBuffer()
            // is called.
            sbReceiptBuffer.append(args.getPrintText());
        }

        @Override
        public void OnDisplayText(DisplayTextEventArgs args) {
            log.info("TERMINAL: " + args.getDisplayText());
            // Stored before the listener runs, so getLastDisplay() already returns the new text
            // during the callback.
            lastDisplay = args.getDisplayText();

            if (listener != null) {
                listener.onDisplayCardPaymentText(args.getDisplayText());
            }
        }

        @Override
        public void OnLocalMode(LocalModeEventArgs args) {
            log.info("--- LocalMode ---");


            // 0 counts as financial success and 1 as administrative success. 2 and any other value
            // count as failure and report false with an empty string to the listener.
            int result = args.getResult();
            log.info("Result: " + result);


            // Before connected is true, any result other than 1 sets failedFatally. For example,
            // result 2 at startup sets it and also reports a failed payment.
            if (!connected) {

                if (result == 1) {
                    log.info("BAXI connection succeeded!");
                } else {

                    log.error("********************************");
                    log.error("BAXI connection failed: " + result);
                    log.error("********************************");


                    failedFatally = true;
                }
            }

            if (result == 0) {
                log.debug("Financial transaction OK amt " + args.getTotalAmount() + " / " + args.getStanAuth());
                if (listener != null) {
                    // Passes the STAN and authorization string from the event to the listener.
                    listener.onCardPaymentFinished(true, args.getStanAuth());
                }
            } else if (result == 1) {
                log.debug("Administrative transaction OK");
            } else if (result == 2) {
                log.error("OnLocalMode reported failure. Result: " + result + ": " + args.getRejectionReason());
                if (listener != null) {
                    listener.onCardPaymentFinished(false, "");
                }
            } else {

                log.error("LocalMode fail result is: " + result + ": " + args.getRejectionReason());
                if (listener != null) {
                    listener.onCardPaymentFinished(false, "");
                }
            }
        }

        @Override
        public void OnTerminalReady(TerminalReadyEventArgs args) {
            try {
                log.info("--- TerminalReady ---");


                // A new object each time, so a caller holding the previous one keeps its old
                // values.
                ptip = new PaymentTerminalInfoPackage();
                ptip.TerminalID = BAXI.getTerminalID();
                ptip.TerminalSerialNo = BAXI.getTerminalSerialNumber();
                ptip.TerminalVersion = BAXI.getTerminalSwcVersion();

                log.info("Terminal Info: " + ptip.toString());

                if (listener != null) {
                    listener.onTerminalReady();
                }

                // Report terminal info once per run
                if (!reportSent && ptip.TerminalID != null && ptip.TerminalSerialNo != null && ptip.TerminalID.length() > 2 && ptip.TerminalSerialNo.length()>2) {


                    // Reached only when the ID and serial number are both longer than 2
                    // characters. A 1 character ID skips the report and leaves reportSent false,
                    // so the next ready event tries again.
                    String url = String.format(URL_REPORT_SERVICE, carIdentInfo, ptip.TerminalID, ptip.TerminalSerialNo, ptip.TerminalVersion);

                    // ReportServiceTask sends the request asynchronously; its outcome does not
                    // change reportSent.
                    new ReportServiceTask().execute(url);

                    reportSent = true; // If report fails, try again on next start...
                }

            } catch (Exception e) {
                log.error("OnTerminalReady: " + e.getMessage());
            }
        }

        @Override
        public void OnBaxiError(BaxiErrorEventArgs args) {

            // Stored as code followed by text without a separator, the same format the request
            // methods use.
            lastError = args.getErrorCode() + args.getErrorString();

            // connected decides whether this counts as a startup error or a transaction error, and
            // only a transaction error can start a repair.
            if (!connected) {
                log.error("BAXI Init Error: " + lastError);
            } else {
                log.error("BAXI Transaction Error: " + lastError);
                // Unexpected terminal frame
                if (args.getErrorCode() == 7012) {
                    repairConnection();
                }
            }
        }

        /**
         * These event types are received but ignored.
         */
        @Override
        public void OnBarcodeReader(BarcodeReaderEventArgs arg0) {
        }

        @Override
        public void OnLastFinancialResult(LastFinancialResultEventArgs arg0) {
        }

        @Override
        public void OnStdRspReceived(StdRspReceivedEventArgs arg0) {
        }

        @Override
        public void OnTLDReceived(TLDReceivedEventArgs arg0) {
        }

        @Override
        public void OnJsonReceived(JsonReceivedEventArgs args)
        {
            try {
                log.debug("OnJsonReceived: " + args.getJsonData());
                // Parsed only to check that the data is valid JSON; the object is discarded and a
                // parse failure is logged.
                new JSONObject(args.getJsonData());


            } catch (Exception ex) {
                log.error("handle onjsonreceived", ex);
            }
        }

        @Override
        public void OnConnected() {
            log.debug("BAXI OnConnected!");
            lastError = "";
            // Same effect as the Bluetooth connect broadcast, so either source can set connected.
            connected = true;
        }

        @Override
        public void OnDisconnected() {
            log.debug("BAXI OnDisconnected!");
            Log.wtf("netstesti", "BAXI disconnect detected!!!");
            // Only clears the flag. Reconnecting depends on isConnected() polls reaching the
            // repair threshold or on error 7012 in OnBaxiError.
            connected = false;
        }
    }




}
