/*
 * Keeps one authenticated TLS connection open to the first reachable address in a
 * semicolon-separated server list, exchanges newline-separated text frames ending in "<EOF>", and
 * hands each received command to whichever handler the caller registered for it. After start(), a
 * sender thread connects, sends AUTH, blocks until AREP or FAIL, then starts a receive thread and
 * empties an in-memory deque every 100 ms, reconnecting with growing random delays when anything
 * fails. A third thread replays ".que" files from a per-connection directory every 10 s; QSEND
 * files stay on disk until a QSENDREP for their name arrives. All three threads share the socket,
 * the connected/authed/connectionStayActive flags and lastRxTimestamp, and socket writes go
 * through the synchronized sendDirect. Login data from AREP is also saved to the "offlineLogin"
 * preferences, so createOfflineSessionInfo can rebuild a session when the first connect fails.
 */
package fi.dallatra.ape.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import fi.dallatra.ape.ApeCommCertificates;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.util.ApeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openapitools.client.model.DriverShift;
import org.openapitools.client.model.DriverShiftBreak;

public class ApeComm {
    private static final String TAG = "ApeComm";
    /**
     * Private app file that a LOCATIONS payload is decompressed into; its name, not its content,
     * is then passed to locationsUpdateHandler.
     */
    final String LOCATIONS_XML_FILE = "locations.xml";
    /**
     * Created in start(), so getNumberOfUnsentFiles and QSENDREP handling need start() to have run
     * first.
     */
    private PersistentSendQueueHandler persistentSendQueueHandler;
    private Thread senderThread, persistentSendQueueThread;
    private SSLSocketFactoryEx sslFactory;
    /**
     * Tried in array order by connect() and connectOnly(); the first address that completes the
     * handshake (and, for connect(), authentication) is used.
     */
    private String serverAddressesArr[];
    private int serverPort;
    private ApeCommCertificates apeCommCertificates;
    /**
     * Filled by sendQueued and drained by SenderThread; connect() clears it, so anything queued
     * but not yet written when a reconnect begins is dropped rather than resent.
     */
    private LinkedBlockingDeque<ApeCommMsg> sendQueue;
    private Random random;
    final String[] TLS_SELECT_CIPHERSUITES = {
            "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA"
    };
    private int apeVersion = 0;
    private SharedPreferences prefs;
    /**
     * Three-digit suffix for .que file names, persisted as "sendQueueCounter" so names keep
     * advancing across restarts; it runs 0..999 and then wraps to 0.
     */
    private int queueCounter;
    /**
     * Directory that both queueSaveFile methods write into and that PersistentSendQueueHandler
     * scans; the queue-save methods rebuild the same path as a string from getFilesDir() and
     * commName.
     */
    private File queueSubPath;
    private String commName;
    private Logger log;
    private Context context = null;
    /**
     * Queue file name mapped to the time in ms it was written to the socket; assigned in
     * PersistentSendQueueHandler.run(), so it stays null until that thread has started, and each
     * access is synchronized on the map itself.
     */
    private HashMap<String, Long> persistentSendsInFlight = null;

    private final DateFormat SERVER_DATETIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only prepares state (address list, persisted counter, queue directory, TLS factory); no
     * connection is made until start().
     */
    public ApeComm(String _serverAddressArr, int _serverPort, ApeCommCertificates _apeCommCertificates,
                   int _apeVersion, Context context, String _commName) throws NoSuchAlgorithmException, KeyManagementException {

        apeCommCertificates = _apeCommCertificates;

        serverAddressesArr = _serverAddressArr.split(";");
        serverPort = _serverPort;
        senderThread = null;
        sendQueue = new LinkedBlockingDeque<>();
        random = new Random();
        apeVersion = _apeVersion;
        this.context = context;
        commName = _commName;

        prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        queueCounter = prefs.getInt("sendQueueCounter", 0);

        log = LogManager.getLogger(TAG);

        log.info("ApeComm initialized. Total server addresses: "+serverAddressesArr.length);

        // kullekin APS omat jonot
        queueSubPath = new File(context.getFilesDir(), commName);
        // mkdir() returns false when the directory already exists, so its result is only logged
        // and the isDirectory() check below is the real test.
        log.info("ApeComm queue path: " + queueSubPath + " " + queueSubPath.mkdir());
        if (!queueSubPath.isDirectory()) {
            log.error("ApeComm: queue path creation failed: " + queueSubPath);
        }

        // Fetched once and reused for every persistent and single-request connection.
        sslFactory = apeCommCertificates.getSSLSocketFactory();
    }

    /**
     * Rebuilds the session from the values AREP handling stored in "offlineLogin"; if nothing was
     * ever stored, ids fall back to 0 or "0" and the registration number to "". LoginTimestamp is
     * set to now rather than read back, and the stored "loginTimeStamp" string is not used here.
     */
    public void createOfflineSessionInfo(){
        SharedPreferences preferences = context.getSharedPreferences("offlineLogin", Context.MODE_PRIVATE);
        si.CarId = preferences.getInt("carId", 0);
        si.YID = preferences.getString("yid", "0");
        si.LoginTimestamp  = new Date();
        si.ReceiptBaseID = preferences.getInt("receiptBaseId", 0);
        si.TravelBaseID = preferences.getInt("travelBaseId", 0);
        si.UserId = preferences.getString("userId", "0");
        si.logOutKilometers = 0;
        si.ShortUserId = preferences.getInt("shortUserId", 0);
        si.CarRegNumber = preferences.getString("carRegNumber", "");
        log.info("Offline, getting car id from prefs");
        Log.d("offline", "createOfflineSessionInfo: "+si.toString());
    }

    /**
     * Each handler is optional: processMessage checks for null before every call and silently
     * drops a message whose handler is unset.
     */
    private IConnectionHandler connHandler;
    private IApeCommHandler imsgHandler;
    private IApeCommHandler tdsOrderHandler;
    private IApeCommHandler fileGetHandler;
    private IApeCommHandler openOrdersHandler;
    private IApeCommHandler preOrdersHandler;
    private IApeCommHandler stationInfoHandler;
    private IApeCommHandler phoneBookHandler;
    private IApeCommHandler accountReportHandler;
    private IApeCommHandler bulletinsHandler;
    private IApeCommHandler feetableHandler;
    private IApeCommHandler locationsUpdateHandler;
    private IApeCommHandler appVersionUpdateHandler;
    private IApeCommHandler ordersDigestHandler;
    private IApeCommHandler myStatusHandler;
    private IApeCommHandler sqliteUpdateCSVHandler;
    private IApeCommHandler changeUpdateSqliteHandler;
    private IApeCommHandler getReceiptHandler;
    private IApeCommHandler fuelReportHandler;
    private IApeCommHandler vCardHandler;
    private IApeCommHandler orderReleaseHandler;
    private IApeCommHandler orderRemoveHandler;
    private IApeCommHandler orderRemoveOfferedHandler;
    private IApeCommHandler kalustoFeaturesHandler;
    private IApeCommHandler latestTravelsHandler;
    private IApeCommHandler latestReceiptsHandler;
    private IApeCommHandler mobilePaymentHandler;
    private IApeCommHandler mobilePaymentCancelHandler;

    /**
     * Credentials (UserId, CarRegNumber, CPIN, UserPIN, Kilometers) come from start() and go into
     * AUTH; the ids and hidePrices come from the AREP reply or from createOfflineSessionInfo.
     * toString leaves out CPIN and UserPIN, so the log lines that print it do not contain them.
     */
    public class SessionInfo {
        public int CarId;
        public int ReceiptBaseID, TravelBaseID;
        public String YID;
        public String UserId;
        public String CPIN, UserPIN, CarRegNumber;
        public int logOutKilometers;
        public int ShortUserId;
        public Date LoginTimestamp;
        public int Kilometers;
        public boolean hidePrices = false;
        public DriverShift driverShiftSession = null;
        public DriverShiftBreak shiftBreak = null;

        public String toString() {
            return "["+LoginTimestamp+": car:"+CarId+"/"+CarRegNumber+" user:"+ShortUserId+"/"+UserId+
                    " trav/rpt:"+TravelBaseID+"/"+ReceiptBaseID+" yid:"+YID+"]";
        }
    }
    /**
     * Single shared instance; getSessionInfo hands out this same object, so callers see later AREP
     * updates and the blanking done by stop().
     */
    private SessionInfo si = new SessionInfo();

    /**
     * Connection events come from the sender thread right after the first connect attempt, so a
     * handler set after start() can miss that first event.
     */
    public void setConnHandler(IConnectionHandler handler) {
        connHandler = handler;
    }

    public void setImsgHandler(IApeCommHandler handler) {
        imsgHandler = handler;
    }

    public void setTdsOrderHandler(IApeCommHandler handler) {
        tdsOrderHandler = handler;
    }

    public void setFileGetHandler(IApeCommHandler handler) {
        fileGetHandler = handler;
    }

    public void setOpenOrdersHandler(IApeCommHandler handler) {
        openOrdersHandler = handler;
    }

    public void setPreOrdersHandler(IApeCommHandler handler) {
        preOrdersHandler = handler;
    }

    public void setStationInfoHandler(IApeCommHandler handler) {
        stationInfoHandler = handler;
    }

    public void setPhoneBookHandler(IApeCommHandler handler) {
        phoneBookHandler = handler;
    }

    public void setAccountReporthandler(IApeCommHandler handler) {
        accountReportHandler = handler;
    }

    public void setBulletinsHandler(IApeCommHandler handler) {
        bulletinsHandler = handler;
    }

    public void setFeetableHandler(IApeCommHandler handler) {
        feetableHandler = handler;
    }

    public void setLocationsUpdateHandler(IApeCommHandler handler) {
        locationsUpdateHandler = handler;
    }

    public void setAppVersionUpdateHandler(IApeCommHandler handler) {
        appVersionUpdateHandler = handler;
    }

    public void setOrdersDigestHandler(IApeCommHandler _ordersDigestHandler) {
        ordersDigestHandler = _ordersDigestHandler;
    }

    public void setMyStatusHandler(IApeCommHandler _myStatusHandler) { myStatusHandler = _myStatusHandler; }

    public void setSqliteUpdateCSVHandler(IApeCommHandler _sqliteUpdateCSVHandler) {
        this.sqliteUpdateCSVHandler = _sqliteUpdateCSVHandler;
    }

    public IApeCommHandler getSqliteUpdateCSVHandler() {
        return sqliteUpdateCSVHandler;
    }

    public void setChangeUpdateSqliteHandler(IApeCommHandler _changeUpdateSqliteHandler) { this.changeUpdateSqliteHandler = _changeUpdateSqliteHandler; }

    public void setGetReceiptHandler(IApeCommHandler _getReceiptHandler) { this.getReceiptHandler = _getReceiptHandler; }

    public void setFuelReportHandler(IApeCommHandler _fuelReportHandler) {
        this.fuelReportHandler = _fuelReportHandler;
    }

    public void setVCardHandler(IApeCommHandler _vCardHandler) {
        this.vCardHandler = _vCardHandler;
    }

    public void setOrderReleasehandler(IApeCommHandler _orderReleaseHandler) {this.orderReleaseHandler = _orderReleaseHandler;}

    public void setOrderRemoveHandler(IApeCommHandler _orderRemoveHandler) {this.orderRemoveHandler = _orderRemoveHandler;}

    public void setOrderOfferedRemoveHandler(IApeCommHandler _orderRemoveOfferedHandler) {this.orderRemoveOfferedHandler = _orderRemoveOfferedHandler;}

    public void setKalustoFeaturesHandler(IApeCommHandler _kalustoFeaturesHandler) {this.kalustoFeaturesHandler = _kalustoFeaturesHandler;}

    public void setLatestTravelsHandler(IApeCommHandler _latestTravelsHandler) {this.latestTravelsHandler = _latestTravelsHandler;}

    public void setLatestReceiptsHandler(IApeCommHandler _latestReceiptsHandler) {this.latestReceiptsHandler = _latestReceiptsHandler;}

    public void setMobilePaymentHandler(IApeCommHandler _mobilePaymentHandler) {this.mobilePaymentHandler = _mobilePaymentHandler;}

    public void setMobilePaymentCancelHandler(IApeCommHandler _mobilePaymentHandlerCancel) {this.mobilePaymentCancelHandler = _mobilePaymentHandlerCancel;}

    public String getCommName() {
        return commName;
    }

    public File QueuePath() {
        return queueSubPath;
    }

    /**
     * connect() and connectOnly() re-read the array on every attempt, so a new list takes effect
     * on the next connection or reconnect.
     */
    public void setServerAddressesArr(String serverAddressesArr) {
        this.serverAddressesArr = serverAddressesArr.split(";");
    }

    /**
     * connectionStayActive controls the lifetime of all three worker loops; connected and authed
     * are set by connect() and AREP, and cleared by closeSocket, sendQueued's inactivity check and
     * the receive-error path; offlineLogin marks that the first connect failed.
     */
    private boolean connectionStayActive = true,
            connected = false, authed = false, offlineLogin = false;
    private String connectedServer = "";
    /**
     * Refreshed on each successful read; sendQueued treats more than 120 s without received data
     * as a dead connection.
     */
    private long lastRxTimestamp = 0;

    /**
     * Does nothing while a sender thread exists, so a second call before stop() finishes cleanup
     * has no effect. The stored credentials are what connect() puts into AUTH on every later
     * reconnect.
     */
    public void start(String userId, String carRegNumber, String CPIN, int kilometers, String userPIN) {
        if (senderThread != null) return;

        si.UserId = userId;
        si.CarRegNumber = carRegNumber;
        si.CPIN = CPIN;
        si.Kilometers = kilometers;
        si.CarId = 0;
        si.UserPIN = userPIN;
        log.info("start login u="+userId+" car="+si.CarRegNumber+"/***");

        // Reset here because a previous stop() leaves it false, which would end the new loops at
        // once.
        connectionStayActive = true;
        senderThread = new Thread(new SenderThread());
        senderThread.setName("ApeCommSender");
        senderThread.start();
        persistentSendQueueHandler = new PersistentSendQueueHandler(context);
        persistentSendQueueThread = new Thread(persistentSendQueueHandler);
        persistentSendQueueThread.setName("PSQ");
        persistentSendQueueThread.start();
    }

    public SessionInfo getSessionInfo() {
        return si;
    }

    /**
     * Cleanup runs on its own thread so the caller does not wait for the join, which can last
     * through a full reconnect delay of up to 140 s. QUIT carries logout_kilometers and is sent
     * only while authenticated; closing the socket makes a blocked receive-thread read fail, and
     * that thread then exits because connectionStayActive is false.
     */
    public void stop(final int logout_kilometers) {
        Thread cleanup = new Thread(new Runnable() {
            @Override
            public void run() {
                log.debug("<<< CLEANUP");
                connectionStayActive = false;
                if (persistentSendQueueThread != null) persistentSendQueueThread.interrupt();
                if (authed) {
                    try {
                        sendDirect(new ApeCommMsg("QUIT").addParam(String.valueOf(logout_kilometers)));
                        log.debug("QUIT sent");
                    } catch (Exception e) {
                        log.error("QUIT: "+e.getMessage());
                    }
                }
                closeSocket();
                try {
                    log.debug("Join senderThread...");
                    senderThread.join();
                    log.debug("senderThread joined");
                } catch (Exception e) {
                    log.error("JOIN: "+e.getMessage());
                }
                senderThread = null;
                persistentSendQueueThread = null;
                log.debug(">>> END CLEANUP");
            }

        });
        cleanup.start();
        // These fields are blanked on the caller's thread right after cleanup starts, while the
        // cleanup thread may still be running; CarId and the other server-assigned ids are left as
        // they are.
        si.UserId = "";
        si.CarRegNumber = "";
        si.CPIN = "";
        si.UserPIN = "";
        connectedServer = "";
        si.driverShiftSession = null;
        offlineLogin = false;
    }

    /**
     * Owns the connection lifecycle: first connect, the drain-and-write loop, reconnect with
     * backoff, and the retry loop used after an offline start. The receive thread is started only
     * after a successful connect() here, never from the reconnect path, which relies on the
     * existing receive thread noticing connected and authed again.
     */
    class SenderThread implements Runnable {
        private RxThread rxObject = null;
        private Thread rxSlaveThread = null;

        @Override
        public void run() {
            log.info("-- SenderThread started --");
            try {
                // On failure the handler gets the error key from connect() and the session
                // continues offline; the loop below then keeps trying to connect.
                connect();
                rxObject = new RxThread();
                rxSlaveThread = new Thread(rxObject);
                rxSlaveThread.start();
                log.debug("connection using "+socket);
                if (connHandler != null) connHandler.connectionEvent(true, "");
            } catch (Exception e) {
                if (connHandler != null) connHandler.connectionEvent(false, e.getMessage());
                offlineLogin = true;
                Log.d("offline", "offlinelogin true");
            }

            // Counts consecutive failed reconnects; it picks the backoff tier and resets to 0
            // after a successful connect().
            int opFails = 0;
            long timer = SystemClock.elapsedRealtime();
            while (connectionStayActive) {
                try {
                    // Throwing here sends a dropped connection (flagged by the receive thread or
                    // sendQueued) and an offline start down the same reconnect path.
                    if (!connected)
                        throw new IOException("TxNotConnectedException");

                    // Each message is removed before it is written, so one whose write throws is
                    // not put back; the IOException moves the thread into reconnect.
                    for (;;) {
                        ApeCommMsg msg = sendQueue.pollFirst();
                        if (msg == null) break;
                        sendDirect(msg);
                    }
                    Thread.sleep(100);
                } catch (Exception e) {
                    authed = false;
                    connected = false;
                    log.error("TxException: "+e.getMessage(), e);
                    closeSocket();
                    try {
                        // Backoff tiers: up to 5 failures wait 10–30 s, 6–12 wait 60–80 s, more
                        // than 12 wait 120–140 s. For example, opFails = 7 with a random draw of
                        // 5000 gives 60000 + 5000 = 65000 ms.
                        if (opFails > 12) {
                            RECONNECT_MINIMUM_DELAY = 120000; // two minute minimum delay
                        } else if (opFails > 5) {
                            RECONNECT_MINIMUM_DELAY = 60000; // 1min delay up to 80s
                        } else {
                            RECONNECT_MINIMUM_DELAY = 10000; // 10 to 30s reconnect
                        }

                        int delay = RECONNECT_MINIMUM_DELAY + random.nextInt(RECONNECT_RANDOM_DELAY);
                        log.debug("Will reconnect in " + delay + " ms...");
                        Thread.sleep(delay);

                        // Checked again after the sleep so a stop() during the wait does not open
                        // a new connection.
                        if (connectionStayActive) {
                            connect();
                            opFails = 0;
                        }
                    } catch (Exception e2) {
                        log.error("["+opFails+"] Reconnect failed: "+e2.getMessage());
                        opFails++;
                    }
                }
                // Runs only after an offline start: it reads the clock on every pass, tries a full
                // connect every 10 s and starts a fresh receive thread. offlineLogin is cleared
                // only after connect() returns, so the AREP handled during that connect skips the
                // parse-and-save block and the session keeps the values restored from preferences.
                while(offlineLogin&&connectionStayActive){
                    if (SystemClock.elapsedRealtime() - timer>=10000) {
                        timer = SystemClock.elapsedRealtime();
                        Log.d("offline", "trying online login");
                        try {
                            connect();
                            rxObject = new RxThread();
                            rxSlaveThread = new Thread(rxObject);
                            rxSlaveThread.start();
                            if (connHandler != null) connHandler.connectionEvent(true, "");
                            Log.d("offline", "online login success!");
                            offlineLogin = false;
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            log.info("SenderThread stopped");
        }

        /**
         * Each attempt closes any previous socket and waits 1 s, makes a TCP connection with a 10
         * s timeout, wraps it in TLS, sends AUTH directly and blocks in syncWaitForAREP. Any
         * failure records an error key and moves on to the next address; after every address has
         * failed, the last key is thrown.
         */
        protected void connect() throws ApeCommException {
            sendQueue.clear();
            String uexception = null;

            for(int i = 0; i < serverAddressesArr.length; i++) {
                try {
                    long starttime = System.currentTimeMillis();

                    if (socket!=null) {
                        closeSocket();
                        Thread.sleep(1000);
                    }

                    log.info("RESOLVE " + serverAddressesArr[i]);
                    InetSocketAddress saddr = new InetSocketAddress(serverAddressesArr[i], serverPort);

                    log.info("CONNECT " + saddr);
                    Socket clearSocket = new Socket();

                    clearSocket.connect(saddr, CONNECT_TIMEOUT);
                    // Layers TLS over the already connected plain socket; the final true makes
                    // closing the TLS socket also close the plain one.
                    socket = sslFactory.createSocket(clearSocket, serverAddressesArr[i], serverPort, true);

                    // connected turns true before authentication finishes; authed is set only when
                    // processMessage handles AREP.
                    connected = true;
                    authed = false;

                    Log.d("APECOMM", "SECURITY AUTH...");

                    // Reset so the 120 s inactivity check in sendQueued does not fire on a
                    // connection that has only just opened.
                    lastRxTimestamp = System.currentTimeMillis();
                    sendDirect(ApeCommMsg.createAUTH(si.UserId, si.CarRegNumber, si.CPIN, si.Kilometers, apeVersion, si.UserPIN));
                    syncWaitForAREP(socket);

                    connectedServer = serverAddressesArr[i];

                    // Each end is truncated to whole seconds before subtracting; a start at 1000.9
                    // s and an end at 1002.1 s log as 1002 − 1000 = 2 s.
                    long totalTimeSpent = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                    totalTimeSpent = totalTimeSpent - TimeUnit.MILLISECONDS.toSeconds(starttime);
                    log.info("Connect and AUTH success in "+ totalTimeSpent+" s");
                    return;
                } catch (ApeCommException e) {
                    uexception = e.getMessage();
                    log.error("AUTH ERROR: "+e.getMessage());
                } catch (InterruptedException e) {
                    log.error("INTERRUPT connect");
                    uexception = "apecomm_unknown";
                } catch (UnknownHostException e) {
                    log.error("UNKNOWN HOST: "+e.getMessage());
                    uexception = "apecomm_unknownhost";
                } catch (IOException e) {
                    log.error("CONNECT I/O: "+e.getMessage());
                    uexception = "apecomm_socketerr";
                } catch (Exception e) {
                    log.error("UNKNOWN: "+e.getMessage());
                    uexception = "apecomm_unknown";
                }
            }

            if (uexception != null) throw new ApeCommException(uexception);
        }

        public boolean isConnected(){
            return ApeComm.this.isConnected();
        }
    }

    // This is handler for messages that need PER MESSAGE TCP connection, blocking and response
    // intended for messages that do NOT require authentication (AUTH with server..)
    class SingleSenderThread implements Runnable {
        /**
         * Separate one-shot connection per request: no AUTH is sent; the request goes out right
         * after the TLS handshake, and the first complete reply frame goes to the handler before
         * the socket is closed.
         */
        private ApeCommMsg amsg;
        private Socket ssocket = null;
        private IApeCommHandler handler;

        public SingleSenderThread(ApeCommMsg _msg, IApeCommHandler _h) {
            amsg = _msg;
            handler = _h;
        }

        /**
         * Reads with a 10 s timeout until one "<EOF>" frame is complete, then stops. A timeout, a
         * connect failure or end of stream (read returns −1, which makes the String constructor
         * throw) all end in handleTmcp(null, null), so handlers must accept nulls as the failure
         * signal.
         */
        @Override
        public void run() {
            log.debug("SingleSenderThread started");

            StringBuilder builder = new StringBuilder(4096);
            byte[] inputBuf = new byte[4096];

            try {
                connectOnly();

                ssocket.setSoTimeout(10000);

                String text;
                for (;;) {
                    int len = ssocket.getInputStream().read(inputBuf, 0, inputBuf.length);
                    builder.append(new String(inputBuf, 0, len));
                    text = nextTMCPToken(builder);
                    if (text != null) {
                        processMessage(text);
                        break;
                    }
                }
                log.debug("SingleRequest server response received");
            } catch (Exception e) {
                log.error("SingleRequest", e);
                handler.handleTmcp(null, null);
            } finally {
                closeSSocket();
            }
        }

        /**
         * The handler receives every line of the frame, the command at index 0 included.
         */
        protected void processMessage(String msg) {
            String[] tmcpLines = msg.split("\n");
            String CMD = tmcpLines[0];

            handler.handleTmcp(CMD, tmcpLines);
        }

        /**
         * Same address walk and error keys as connect(), but without AUTH; the request is written
         * as soon as TLS is up, and the last error key is thrown if no address works.
         */
        private void connectOnly() throws ApeCommException {
            String uexception = "";

            for(int i = 0; i < serverAddressesArr.length; i++) {
                try {
                    log.debug("SRESOLVE " + serverAddressesArr[i]);
                    InetSocketAddress saddr = new InetSocketAddress(serverAddressesArr[i], serverPort);

                    log.debug("SCONNECT " + serverAddressesArr[i]);
                    Socket clearSocket = new Socket();
                    clearSocket.connect(saddr, CONNECT_TIMEOUT);

                    // STARTTLS to selected server
                    log.debug("STARTTLS");
                    ssocket = sslFactory.createSocket(clearSocket, serverAddressesArr[i], serverPort, true);

                    ssocket.getOutputStream().write(amsg.getTmcpBytes());
                    ssocket.getOutputStream().flush();

                    return;
                } catch (UnknownHostException e) {
                    log.error("UNKNOWN HOST: " + e.getMessage());
                    uexception = "apecomm_unknownhost";
                } catch (IOException e) {
                    log.error("CONNECT I/O: " + e.getMessage());
                    uexception = "apecomm_socketerr";
                }
            }

            throw new ApeCommException(uexception);
        }

        /**
         * Half-closes both directions before close(), ignoring errors, and clears the field so a
         * second call does nothing.
         */
        private void closeSSocket() {
            if (ssocket == null) return;

            log.debug("closing SSocket");
            try {
                ssocket.shutdownInput();
                ssocket.shutdownOutput();
            } catch (Exception e) {
            }
            try {
                ssocket.close();
            } catch (Exception e) {
            }
            log.debug("closed SSocket");

            ssocket = null;
        }
    }

    /**
     * Reads only while both connected and authed; otherwise it rechecks every 5 s, which also
     * keeps it from competing with syncWaitForAREP for the socket during authentication. A partial
     * frame stays in the builder until the rest arrives.
     */
    class RxThread implements Runnable {
        @Override
        public void run() {
            log.info("-- ReceiverThread started --");
            StringBuilder builder = new StringBuilder(4096);
            byte[] inputBuf = new byte[4096];

            lastRxTimestamp = System.currentTimeMillis();

            while (connectionStayActive) {
                try {
                    if (!connected)
                        throw new ApeCommException("RxNotConnectedException");
                    if (!authed) throw new ApeCommException("RxNotAuthedException");

                    // Each read can hold several whole frames plus part of the next; the inner
                    // loop handles all whole ones and leaves the remainder.
                    int len = socket.getInputStream().read(inputBuf, 0, inputBuf.length);
                    if (len > 0) {
                        lastRxTimestamp = System.currentTimeMillis();

                        builder.append(new String(inputBuf, 0, len));
                        String text;
                        for (;;) {
                            text = nextTMCPToken(builder);
                            if (text!=null) processMessage(text);
                            else break;
                        }
                        continue;
                    } else if (len != 0) {
                        throw new IOException("inputStream EOF reached");
                    }
                    Thread.sleep(200);
                    log.error("IMPOSSIBLE -- this shouldn't happen (TM)!!!", new Exception());
                } catch (ApeCommException e) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException af) {
                    }
                } catch (Exception e) {
                    // Read errors and processMessage failures both end here; only the flags are
                    // cleared, and the sender thread's next pass sees that and closes and reopens
                    // the socket.
                    log.error("RX: "+e.getMessage()+" "+e.getClass()+" "+builder.length());
                    connected = false; // Attempt reconnection
                    authed = false;
                    try {
                        // Cleared because the bytes came from a stream that is being abandoned and
                        // may end in the middle of a frame.
                        builder.setLength(0); // forget about unparseable buffer content
                        Thread.sleep(500);
                    } catch (InterruptedException af) {
                    }
                }
            }
            log.info("RxThread stopped");
        }
    }

    /**
     * CONNECT_TIMEOUT is in ms and limits only the TCP connect; RECONNECT_RANDOM_DELAY is the
     * exclusive upper bound of the random part of each reconnect delay.
     */
    final int CONNECT_TIMEOUT = 10000;
    final int RECONNECT_RANDOM_DELAY = 20000, AUTH_TIMEOUT = 21000;

    /**
     * Reassigned on every failed pass of the sender loop, so this initial value matters only until
     * the first failure.
     */
    int RECONNECT_MINIMUM_DELAY = 10000;

    /**
     * Only enqueues; the sender thread writes the message within about 100 ms. It checks connected
     * but not authed, and more than 120 s without received data, for example 120001 ms, marks the
     * link down, throws "apecomm_notconnected" and makes the sender reconnect.
     */
    protected void sendQueued(ApeCommMsg msg) throws ApeCommException {
        long inactivityPeriod = System.currentTimeMillis() - lastRxTimestamp;
        if (connected && inactivityPeriod > 120000) {
            log.warn("NO DATA RECEIVED FOR "+(120)+"s - connection timeout detected at "+msg.getTmcpMsg().substring(0,5));
            connected = false;
        }
        if (!connected) throw new ApeCommException("apecomm_notconnected");
        sendQueue.addLast(msg);
    }

    /**
     * Synchronized because the sender, receive (PONG), queue and cleanup (QUIT) threads all write
     * to the same socket, and one message's bytes must not be interleaved with another's.
     */
    protected synchronized void sendDirect(ApeCommMsg msg) throws IOException {
        socket.getOutputStream().write(msg.getTmcpBytes());
        socket.getOutputStream().flush();
    }

    private Socket socket = null;
    /**
     * Half-closes both directions before close(), ignoring errors; the flags are cleared on both
     * paths so the other threads stop using this socket.
     */
    protected void closeSocket() {
        if (socket == null) {
            connected = false;
            authed = false;
            socket = null;    // paranoia
            return;
        }

        log.debug("closing Socket");
        try {
            socket.shutdownInput();
            socket.shutdownOutput();
        } catch (Exception e) {}
        try {
            socket.close();
        } catch (Exception e) {}
        log.debug("closed Socket");

        connected = false;
        authed = false;
        socket = null;
    }

    /**
     * The frame is split on newlines, and the first line chooses the branch. Any exception, such
     * as a missing token or bad Base64, is logged and rethrown as a generic Exception so the
     * receive thread drops the connection; while authenticating, it fails connect() with
     * "apecomm_unknown".
     */
    protected void processMessage(String msg) throws Exception {
        try {
            Log.d("testi", "msg: "+msg);
            String[] token = msg.split("\n");
            String CMD = token[0];
            if (CMD.equals("PING")) {
                // Answered directly from the receiving thread instead of through the queue, so the
                // reply does not wait behind queued sends.
                sendDirect(new ApeCommMsg("PONG"));
            } else if (CMD.equals("AREP")) {
                // Expected layout: [1] login time as "yyyy-MM-dd HH:mm:ss", [3] short user id, [4]
                // and [5] "x/number" with the id after the slash (token[4] = "x/1200" gives
                // TravelBaseID 1200), [6] YID, [7] car id, and an optional [8] where "1" hides
                // prices. The saved values feed createOfflineSessionInfo, and the two "...Add"
                // counters restart at 0 for queueSaveFile_QSEND to count up from.
                if(!offlineLogin) {
                    SharedPreferences.Editor offlineLoginEditor = context.getSharedPreferences("offlineLogin", Context.MODE_PRIVATE).edit();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    si.LoginTimestamp = format.parse(token[1]);
                    offlineLoginEditor.putString("loginTimeStamp", si.LoginTimestamp.toString());
                    si.ShortUserId = Integer.parseInt(token[3]);
                    si.TravelBaseID = Integer.parseInt(token[4].split("/")[1]);
                    offlineLoginEditor.putInt("travelBaseId", si.TravelBaseID);
                    si.ReceiptBaseID = Integer.parseInt(token[5].split("/")[1]);
                    offlineLoginEditor.putInt("receiptBaseId", si.ReceiptBaseID);
                    si.YID = token[6];
                    offlineLoginEditor.putString("yid", si.YID);
                    si.CarId = Integer.valueOf(token[7]);
                    if (token.length > 8) {
                        if (token[8].equals("1")) {
                            si.hidePrices = true;
                        } else si.hidePrices = false;
                    }
                    offlineLoginEditor.putInt("carId", si.CarId);
                    offlineLoginEditor.putInt("travelBaseIdAdd", 0);
                    offlineLoginEditor.putInt("receiptBaseIdAdd", 0);
                    offlineLoginEditor.putString("carRegNumber", si.CarRegNumber);
                    offlineLoginEditor.putLong("offlineLoginTimeStamp", 0);
                    offlineLoginEditor.commit();
                    log.debug("Saved sessioninfo for offline login: "+si.toString());
                }



                log.info("AREP received carId "+si.CarId+": "+si);
                // Set even in offline mode; this is what lets the receive thread start reading.
                authed = true;

            } else if (CMD.equals("FAIL")) {
                // The FAIL text goes to the account report handler; during authentication,
                // syncWaitForAREP then turns it into "apecomm_auth".
                if (accountReportHandler != null) accountReportHandler.handleAccountReport(token[1]);
            } else if (CMD.equals("TALK")) {
                // token[3] is Base64 of "subject\nmessage", split at the first newline; a payload
                // with no newline makes substring throw, which leads to a reconnect.
                boolean known = token[1].equals("1");
                String senderYID = token[2];
                String subjAndMessage = new String(
                        Base64.decode(token[3], Base64.NO_WRAP), "UTF-8");
                int separator = subjAndMessage.indexOf('\n');
                String subject = subjAndMessage.substring(0, separator);
                String message = subjAndMessage.substring(separator + 1);

                if (imsgHandler != null) imsgHandler.handleIMsg(known, senderYID, subject, message);
            } else if(CMD.equals("GETORDERMANUALLY")){
                log.debug(msg);
                String xml = new String(
                        Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (tdsOrderHandler != null) {
                    tdsOrderHandler.handleTdsOrder(xml);
                }
            } else if (CMD.equals("FILE_GET")) {
                String fileName = token[1];
                log.debug("FILE_GET "+fileName);
                try {
                    Runtime r = Runtime.getRuntime();
                    log.info("Memory usage free: " + r.freeMemory() / 1024 + "K total: " + r.totalMemory() / 1024 + "K used: " + ((r.totalMemory() - r.freeMemory()) / 1024) + "K");
                } catch (Exception e) {
                    log.error("error getting meory usage: " + e.getMessage());
                }
                if (fileGetHandler != null) fileGetHandler.handleFILE_GET(fileName);
            } else if (CMD.equals("CHCONF_SET")) {
                // Expects a decoded "key=value". A quote, CR or LF is rejected by throwing, which
                // also leads to a reconnect. Only the first two pieces of the split are used
                // ("a=b=c" stores a → b), and "a=" yields a single piece, so splitted[1] throws.
                String str = new String(Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (str.indexOf('"') != -1 || str.indexOf('\n') != -1 || str.indexOf('\r') != -1) {
                    throw new InvalidParameterException("invalid characters detected in confstring: " + str);
                }

                String splitted[] = str.split("=");
                AppGlobals.Conf.put(splitted[0], splitted[1]);
                log.debug("ChConf: "+splitted[0]+" = "+splitted[1]);

                // Confirms over the normal send queue and then persists the updated configuration.
                sendChConfResult("OK "+splitted[0]+" = "+splitted[1]);
                AppGlobals.saveClientConf();
            } else if (CMD.equals("CHCONF_GET")) {
                sendChConfResult(AppGlobals.Conf.toString());
            } else if (CMD.equals("SREP")) {
                String res = token[1];
                if (res.equals("OK")) {
                    Log.d(TAG, "SREP ");
                } else {
                    Log.d(TAG, "SREP failure: " + res);
                }
            } else if (CMD.equals("QSENDREP")) {
                // token[1] is the queue file name written into the QSEND frame by
                // queueSaveFile_QSEND; the ack clears its in-flight entry and deletes the file.
                String clientFileName = token[1];
                if (!clientFileName.equals("wp.xml") && !clientFileName.startsWith("wp_")) // waypoint acks are not logged
                    log.debug("QSENDREP " + clientFileName);
                synchronized (persistentSendsInFlight) { persistentSendsInFlight.remove(clientFileName); }
                persistentSendQueueHandler.ackReceivedFile(queueSubPath, clientFileName);
            } else if (CMD.equals("TDS_OPENORDERS")) {
                String xml = new String(
                        Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (openOrdersHandler != null) {
                    openOrdersHandler.handleOpenOrders(xml);
                }
            } else if(CMD.equals("ORDER_RELEASE")){
                if(orderReleaseHandler!=null){
                    orderReleaseHandler.handleOrderRelease(token[1]);
                }
            } else if (CMD.equals("ENNAKOT")) {
                String xml = "";
                if (token.length > 1) {
                    xml = new String(
                            Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                }
                if (preOrdersHandler != null) {
                    preOrdersHandler.handlePreOrders(xml);
                }
            } else if (CMD.equals("BULLETINS")) {
                String json = new String(
                        Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (bulletinsHandler != null) {
                    bulletinsHandler.handleBulletins(json);
                }
            } else if (CMD.equals("STATIONINFO_JSON")) {
                String json = new String(
                        Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (stationInfoHandler != null) {
                    stationInfoHandler.handleStationInfo(json);
                }
            } else if (CMD.equals("PHBK")) {
                String xml = new String(
                        Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (phoneBookHandler != null) {
                    phoneBookHandler.handlePhoneBook(xml);
                }
            } else if (CMD.equals("ACCT")) {
                String csv = new String(
                        Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (accountReportHandler != null) {
                    accountReportHandler.handleAccountReport(csv);
                }
            } else if (CMD.equals("FEETABLE")) {
                String json = new String(Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if (feetableHandler != null) {
                    feetableHandler.handleFeeTable(json);
                }
            } else if (CMD.equals("LOCATIONS")) {
                // The payload is gzip data that is unpacked to a file, and only the file name goes
                // to the handler.
                byte[] gz_data = Base64.decode(token[1], Base64.NO_WRAP);
                log.debug("Compressed data length: "+gz_data.length);

                decompressGZipDocumentToFile(gz_data, LOCATIONS_XML_FILE);
                if (locationsUpdateHandler != null) {
                    locationsUpdateHandler.handleLocationsUpdate(LOCATIONS_XML_FILE);
                }
            } else if (CMD.equals("APP_VERSION_UPDATE")) {
                int versionCode = Integer.parseInt(token[1]);
                String versionName = token[2];
                if (appVersionUpdateHandler != null) {
                    appVersionUpdateHandler.handleAppVersionUpdate(versionCode, versionName);
                }
            } else if (CMD.equals("TDS_GET_ORDERS_DIGEST")) {
                String json = new String(Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                Log.d(TAG, "--------------------------------------------------------------------");
                Log.d(TAG, json);
                if (ordersDigestHandler != null) ordersDigestHandler.handleGetOrdersDigest(json);
            }
            else if(CMD.equals("ORDER_REMOVE")){
                // The decoded value goes to both removal handlers, the offered-order one first.
                String messageSubtype = new String(Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                if(orderRemoveOfferedHandler!=null) {
                    orderRemoveOfferedHandler.handleOrderOfferedRemove(messageSubtype);
                }

                if(orderRemoveHandler!=null) {
                    orderRemoveHandler.handleOrderRemove(messageSubtype);
                }

            }
            else if (CMD.equals("MYSTATUS")) {
                if (myStatusHandler != null) {
                    String status = new String(Base64.decode(token[1], Base64.NO_WRAP), "UTF-8");
                    myStatusHandler.handleMyStatus(status);
                }
            } else if (CMD.equals("A_SQLiteUpdateRequest")) {
                // Full replacement for this connection: the CSV is written first, then every
                // reservation and routepoint row tagged with this commName is deleted, and only
                // then is the handler asked to import the file (false = full update).
                long starttime = System.currentTimeMillis();
                log.debug("SQLiteUpdate compressed: "+token[1].length());
                byte[] gz_data = Base64.decode(token[1], Base64.NO_WRAP);

                int bytes_decompressed = decompressGZipDocumentToFile(gz_data, "sqlite_reservations_"+commName+".csv");
                log.debug("SQLiteUpdate decompress: "+bytes_decompressed);

                AppGlobals.Database.getDatabase().execSQL("DELETE FROM vehicle_reservations_routepoints WHERE apecomm='" + commName + "';");
                AppGlobals.Database.getDatabase().execSQL("DELETE FROM vehicle_reservations WHERE apecomm='" + commName + "';");

                if (sqliteUpdateCSVHandler != null) {
                    sqliteUpdateCSVHandler.handleSQLiteUpdateCSV("sqlite_reservations_"+ commName +".csv", false);
                }
                log.debug("took " + (System.currentTimeMillis() - starttime) + " ms");
            } else if (CMD.equals("CHANGE_UPDATE_SQLITE")) {
                // "1" deletes only the reservation's routepoints (counted before and after for the
                // log) and asks the server for fresh data, which returns as A_SQLiteChangeUpdate;
                // any other value deletes the reservation locally and acks "succeed" or "fail".
                String reservationId = token[1];
                String changeType = token[2]; // 1 = reservation update, otherwise reservation delete
                if (changeType.equals("1")) {
                    log.info("Updating reservation: " + reservationId);

                    // Clear routepoints which belongs to updated reservation
                    Cursor c = AppGlobals.Database.getDatabase().rawQuery(
                            "SELECT count(*) FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=?", new String[]{reservationId}
                    );
                    c.moveToFirst();
                    int countBefore = c.getInt(0);
                    c.close();

                    log.debug("Deleting " + countBefore + " routepoints.");
                    AppGlobals.Database.getDatabase().execSQL(
                            "DELETE FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=?", new Object[]{reservationId}
                    );

                    c = AppGlobals.Database.getDatabase().rawQuery(
                            "SELECT count(*) FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=?", new String[]{reservationId}
                    );
                    c.moveToFirst();
                    int afterCount = c.getInt(0);

                    log.debug("routepoints from " + reservationId + " deleted. (Total " + String.valueOf(countBefore - afterCount) + ")");
                    c.close();

                    // Throws "apecomm_notconnected" if the link has just been marked down, and
                    // that goes through the generic rethrow.
                    getSQLiteChangeUpdate(reservationId);
                } else {
                    log.info("Deleting reservation: " + reservationId);
                    try {
                        deleteReservation(reservationId);
                        ApeCommMsg ackMsg = new ApeCommMsg("SQLiteChangeUpdateRequestAck");
                        ackMsg.addParam("succeed");
                        sendQueued(ackMsg);
                    } catch(Exception apee) {
                        ApeCommMsg failMsg = new ApeCommMsg("SQLiteChangeUpdateRequestAck");
                        failMsg.addParam("fail");
                        sendQueued(failMsg);
                        log.error("SQLiteChangeUpdateRequestAck failed: " + apee.getMessage());
                    }
                }
            } else if (CMD.equals("A_SQLiteChangeUpdate")) {
                // token[2] is gzip CSV for a single reservation, imported with the change flag
                // true. Afterwards the list name is read back for the mailbox message, so a
                // reservation row missing after the import makes getString throw and leads to a
                // reconnect.
                String reservationId = token[1];
                log.info("SQLiteChangeUpdate for: " + reservationId);
                byte[] gz_data = Base64.decode(token[2], Base64.NO_WRAP);
                String filename = "sqlite_reservation_" + reservationId + ".csv";
                decompressGZipDocumentToFile(gz_data, filename);

                if (sqliteUpdateCSVHandler != null) {
                    sqliteUpdateCSVHandler.handleSQLiteUpdateCSV(filename, true);
                }

                if (changeUpdateSqliteHandler != null){
                    changeUpdateSqliteHandler.handleChangeUpdateSqlite(reservationId);
                }
                //poistetaan mahdollinen paikallisesti suoritettu varaus
                AppGlobals.Database.getDatabase().execSQL("DELETE FROM completed_reservations WHERE completed_export_system_id=?", new Object[]{reservationId});

                Cursor c = AppGlobals.Database.getDatabase().rawQuery(
                        "SELECT reservations_name FROM vehicle_reservations WHERE reservations_export_system_id=?", new String[]{reservationId}
                );
                c.moveToFirst();
                String listName = c.getString(0);
                if (AppGlobals.Mailbox != null) {
                    AppGlobals.Mailbox.createMessage("Ajolista '" + listName + "' päivittynyt");
                }
                c.close();
            } else if (CMD.equals("RECEIPT")) {
                log.debug(msg);
                // "NOTFOUND" is passed on with amount 0; otherwise token[1] is parsed as the
                // amount and token[2] is passed as the receipt data.
                if(token[1].equals("NOTFOUND")){
                    if (getReceiptHandler != null) {
                        getReceiptHandler.handleGetReceipt(token[1],0);
                    }
                }
                else if (getReceiptHandler != null) {
                    getReceiptHandler.handleGetReceipt(token[2],Float.parseFloat(token[1]));
                }
            } else if (CMD.equals("PolttoaineInfo")) {
                if (fuelReportHandler != null) {
                    // Decoded with the platform default charset instead of the explicit UTF-8 used
                    // by the branches above; the next three branches do the same.
                    fuelReportHandler.handleFuelReport(new String(Base64.decode(token[1], Base64.NO_WRAP)));
                }
            } else if (CMD.equals("VCARD_RESULT")) {
                Base64.decode(token[1], Base64.NO_WRAP);
                if (vCardHandler != null) {
                    vCardHandler.handleVCardInfo(new String(Base64.decode(token[1], Base64.NO_WRAP)));
                }
            } else if (CMD.equals("GetKalustoFeatures")) {
                if (kalustoFeaturesHandler != null) {
                    kalustoFeaturesHandler.handleKalustoFeaturesHandler(new String(Base64.decode(token[1], Base64.NO_WRAP)));
                }
            }
            else if (CMD.equals("LatestTravels")) {
                if (latestTravelsHandler != null) {
                    latestTravelsHandler.handleLatestTravels(new String(Base64.decode(token[1], Base64.NO_WRAP)));
                }
            }else if (CMD.equals("LatestReceipts")) {
                if (latestReceiptsHandler != null) {
                    latestReceiptsHandler.handleLatestReceipts(new String(Base64.decode(token[1], Base64.NO_WRAP)));
                }
            }
            else if (CMD.equals("MOBILEPAYMENT_REQUESTPAYMENT_RESPONSE")) {
                if (mobilePaymentHandler != null) {
                    // The whole token array is passed, so the handler interprets the response
                    // fields itself.
                    mobilePaymentHandler.handleMobilePayment(token);
                }
            }else if (CMD.equals("MOBILEPAYMENT_USER_CANCELLED_PAYMENT")){
                String uuid = token[1];
                if(mobilePaymentCancelHandler!=null) {
                    mobilePaymentCancelHandler.handleMobilePaymentCancel(uuid);
                }
            }
            else {
                // Unknown commands are only logged and do not drop the connection.
                log.warn("Unknown TMCP message: "+msg);
            }
        } catch (Exception e) {
            log.error("processMessage "+e.getMessage(), e);
            log.debug("MSG:"+msg);
            throw new Exception("processMessage failed"); // must be forwarded to reconnection
        }
    }

    /**
     * Both deletes bind the id as a parameter; the reservation row goes first, then its
     * routepoints.
     */
    private void deleteReservation(String reservationId) {
        AppGlobals.Database.getDatabase().execSQL(
                "DELETE FROM vehicle_reservations WHERE reservations_export_system_id = ?",
                new Object[]{reservationId});

        AppGlobals.Database.getDatabase().execSQL(
                "DELETE FROM vehicle_reservations_routepoints WHERE reservations_export_system_id = ?",
                new Object[]{reservationId});
    }

    // Filemode must be 0 (private) @see Context
    private int decompressGZipDocumentToFile(byte[] gz_data, String dstFilename) throws Exception {
        // Opens the private target file for overwrite and streams gunzipped data into it in 8 KB
        // pieces, returning the number of bytes written; for example, chunks of 8192 and 1500
        // bytes return 9692. The file is closed in finally, so corrupt gzip data can leave a
        // partly written file behind.
        FileOutputStream out = context.openFileOutput(dstFilename, Context.MODE_PRIVATE);
        try {
            byte[] buffer = new byte[8192];
            int bytes_decompressed = 0, count;

            ByteArrayInputStream bais = new ByteArrayInputStream(gz_data);
            java.util.zip.GZIPInputStream gzis = new java.util.zip.GZIPInputStream(bais);

            while ((count = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                bytes_decompressed+=count;
            }
            gzis.close();
            return bytes_decompressed;
        } finally {
            out.close();
        }
    }

    /**
     * Shared by all three readers. Returns the text before the first "<EOF>" and removes both it
     * and the marker from the builder; a builder holding "PING<EOF>AR" returns "PING" and keeps
     * "AR". Returns null and leaves the builder unchanged when no marker is present.
     */
    public static String nextTMCPToken(StringBuilder builder) {
        int idx = builder.indexOf("<EOF>");
        if (idx == -1) return null;
        String token = builder.substring(0, idx);
        builder.delete(0, idx+"<EOF>".length());
        return token;
    }

    public boolean isConnected(){
        return connected;
    }

    /**
     * Runs on the sender thread inside connect(), before the receive thread reads anything. Frames
     * other than AREP and FAIL are discarded, and since the builder is local, bytes received after
     * the AREP frame in the same read are discarded as well. End of stream becomes an IOException,
     * which connect() reports as "apecomm_socketerr".
     */
    private void syncWaitForAREP(Socket socket) throws Exception {
        log.info("wait for AREP..");
        StringBuilder builder = new StringBuilder(2048);
        byte[] inputBuf = new byte[2048];
        rxdata: for (;connectionStayActive;) {
            int len = socket.getInputStream().read(inputBuf, 0, inputBuf.length);
            if (len > 0) {
                builder.append(new String(inputBuf, 0, len));
                lastRxTimestamp = System.currentTimeMillis();
                for (;;) {
                    String token = nextTMCPToken(builder);
                    if (token != null) {
                        if (token.startsWith("AREP")) {
                            log.debug("Got AREP: "+token);
                            processMessage(token);
                            log.info("Auth O.K.");
                            // Right after authentication, the area update is sent if TDS is set.
                            if (AppGlobals.TDS != null) AppGlobals.TDS.sendAreaUpdateToServer();
                            break rxdata;
                        } else if (token.startsWith("FAIL")) {
                            log.debug("Got FAIL: "+token);
                            processMessage(token);
                            throw new ApeCommException("apecomm_auth");
                        } else {
                            // skip
                        }
                    } else break;
                }
            } else {
                throw new IOException("inputStream EOF reached at AUTH");
            }
        }
    }

    /**
     * The text is carried as Base64 of its UTF-8 bytes so that newlines in it cannot break the
     * frame format.
     */
    public void sendChConfResult(String resultText) throws Exception {
        ApeCommMsg msg = new ApeCommMsg("CHCONF_RESULT");
        msg.addParam(Base64.encodeToString(resultText.getBytes("UTF-8"), Base64.NO_WRAP));
        sendQueued(msg);
    }

    /**
     * Deflater with default settings produces zlib-wrapped data; the loop drains it in 8 KB chunks
     * until finished() is true, and end() releases the native state before the Base64 result is
     * queued.
     */
    public void sendChConfResultCompressed(byte[] textBytes) throws Exception {
        log.debug("Length uncompressed: " + textBytes.length);
        Deflater compresser = new Deflater();
        compresser.setInput(textBytes);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] readBuffer = new byte[8192];
        while (!compresser.finished()) {
            int count = compresser.deflate(readBuffer);
            bos.write(readBuffer, 0, count);
        }
        compresser.end();

        byte[] output = bos.toByteArray();

        log.debug("Length compressed: "+output.length);

        ApeCommMsg msg = new ApeCommMsg("CHCONF_RESULT_DEFLATE");
        msg.addParam(Base64.encodeToString(output, Base64.NO_WRAP));
        sendQueued(msg);
    }

    /**
     * Each call opens its own connection on its own thread; the handler is called on that thread
     * with the reply, or with nulls on failure.
     */
    public void sendSingleRequest(ApeCommMsg msg, IApeCommHandler handler) {
        Thread t = new Thread(new SingleSenderThread(msg, handler));
        t.setName("SingleSenderThread");
        t.start();
    }

    /**
     * Goes through the unauthenticated one-shot path, not the persistent session.
     */
    public void sendACAR(String car, String key, IApeCommHandler handler) {
        ApeCommMsg msg = new ApeCommMsg("ACAR");
        msg.addParam(car);
        msg.addParam(key);
        sendSingleRequest(msg, handler);
    }

    // ######################################################################################## //

    public void sendAcceptTds(int acceptance, int carId) throws ApeCommException {
        // The SETLOCATION command carries the acceptance value and the car id as decimal text.
        ApeCommMsg msg = new ApeCommMsg("SETLOCATION");
        msg.addParam(String.valueOf(acceptance));
        msg.addParam(String.valueOf(carId));
        sendQueued(msg);
    }

    // Waypoint = reitin palvelimelle purkamiseen yksi kulkema kohta aikalleimattuna
    public void sendWaypoint(float wp_latitude, float wp_longitude, int carState, float wp_speed_kmh, float wp_bearing) throws ApeCommException {
        // With demoMode set, the status is sent as 1 whatever carState is. The timestamp is the
        // current local time in server format. The waypoint goes through the live queue and not to
        // disk, so when the link is down sendQueued throws and the point is not stored.
        StringBuilder xmlBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
            .append("<WAYPOINT>")
            .append("  <LATITUDE>").append(wp_latitude).append("</LATITUDE>")
            .append("  <LONGITUDE>").append(wp_longitude).append("</LONGITUDE>");
        if(ApeLocationService.demoMode) {
            xmlBuilder.append("  <STATUS>1</STATUS>");
        } else {
            xmlBuilder.append("  <STATUS>").append(carState).append("</STATUS>");
        }
        xmlBuilder
                .append("  <SPEED>").append(wp_speed_kmh).append("</SPEED>")
                .append("  <DIRECTION>").append(wp_bearing).append("</DIRECTION>")
                .append("  <CAR_ID>").append(si.CarId).append("</CAR_ID>")
                .append("  <TIMESTAMP>").append(SERVER_DATETIME_FMT.format(new Date())).append("</TIMESTAMP>")
                .append("  <TRAVEL_ID>0</TRAVEL_ID>")
                .append("</WAYPOINT>");
        sendAsQSEND(xmlBuilder.toString(), "wp.xml");
    }

    // Real Time IPOSG msg
    public void sendRtIPOSG(float latt, float longi, float alti, float speed) throws ApeCommException {
        // Locale.US keeps "." as the decimal mark; 60.1699 goes out as "60.16990", altitude 12.6
        // as "13" and speed 42.25 as "42.3" (half-up).
        ApeCommMsg msg = new ApeCommMsg("IPOSG");
        msg.addParam(String.format(Locale.US, "%.5f", latt));
        msg.addParam(String.format(Locale.US, "%.5f", longi));
        msg.addParam(String.format(Locale.US, "%.0f", alti));
        msg.addParam(String.format(Locale.US, "%.1f", speed));
        sendQueued(msg);
    }

    // Real Time VALUES msg
    public void sendRtVALUES(float ftemp, int adc2, float udrb) {
        // A not-connected error is swallowed here, so readings taken while the link is down are
        // dropped.
        try {
            ApeCommMsg msg = new ApeCommMsg("VALUES");
            msg.addParam(String.format(Locale.US, "%.2f", ftemp));
            msg.addParam(String.valueOf(adc2));
            msg.addParam(String.format(Locale.US, "%.1f", udrb));
            sendQueued(msg);
        } catch (ApeCommException e) {
        }
    }


    public void getLatestTravels(String queryString) throws ApeCommException {
        // Car and user ids come from the "apecomm0" entry in AppGlobals.Comm, not from this
        // instance's session, and a send failure is only printed instead of thrown.
        try {
            ApeCommMsg msg = new ApeCommMsg("GETLATESTRAVELS");
            msg.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
            msg.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId));
            msg.addParam(queryString);
            sendQueued(msg);
        } catch (ApeCommException e) {
            e.printStackTrace();
        }
    }

    public void getLatestReceipts(String queryString) throws ApeCommException {
        try {
            ApeCommMsg msg = new ApeCommMsg("GETLATESTRECEIPTS");
            msg.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
            msg.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId));
            msg.addParam(queryString);
            sendQueued(msg);
        } catch (ApeCommException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same QSEND parameter layout as the queue files (Base64 body, "0", file name), but sent
     * through the live queue and not persisted.
     */
    protected void sendAsQSEND(String xmlMsg, String origFilename) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("QSEND");
        try {
            msg.addParam(Base64.encodeToString(xmlMsg.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            log.error("IMPOSSIBLE: JVM doesn't support UTF-8"); // must exist as per Java specs...
        }
        msg.addParam("0");
        msg.addParam(origFilename);
        sendQueued(msg);
    }

    /**
     * Counts every file in the queue directory, including QSEND files already sent and waiting for
     * their ack.
     */
    public int getNumberOfUnsentFiles() {
        return persistentSendQueueHandler.getQueueSize();
    }

    public void getOpenOrders() throws ApeCommException {
        sendQueued(new ApeCommMsg("TDS_GETOPENORDERS"));
    }

    public void getPreOrders() throws ApeCommException {
        sendQueued(new ApeCommMsg("GETENNAKOT"));
    }

    public void getStationInfo() throws ApeCommException {
        sendQueued(new ApeCommMsg("GETSTATIONINFO_JSON"));
    }

    public void getStatusBulletins() throws ApeCommException {
        sendQueued(new ApeCommMsg("GET_STATUS_BULLETINS"));
    }

    public void getPhoneBook() throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("GETP");
        msg.addParam(getSessionInfo().YID);
        sendQueued(msg);
    }

    public void getSQLiteChangeUpdate(String reservationId) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("A_SQLiteChangeUpdateRequest");
        msg.addParam(reservationId);
        sendQueued(msg);
    }

    public void getAccountReport(String carId, String shortUserId, String driverCardNumber, String pvmFrom, String pvmTo) throws ApeCommException {
        // When not connected, nothing is sent and no error is raised; each date gets a fixed time
        // appended, so pvmFrom "X" becomes "X 00:00" and pvmTo "Y" becomes "Y 23:59".
        if (connected) {
            ApeCommMsg msg = new ApeCommMsg("GETA");
            msg.addParam(pvmFrom+" 00:00");
            msg.addParam(pvmTo+" 23:59");
            msg.addParam(carId);
            msg.addParam(shortUserId);
            msg.addParam(driverCardNumber);
            sendQueued(msg);
        }
    }

    public void sendMsg(String msg) throws UnsupportedEncodingException, ApeCommException {
        String b64 = Base64.encodeToString(msg.getBytes("UTF-8"), Base64.NO_WRAP);
        ApeCommMsg amsg = new ApeCommMsg("BTLK");
        amsg.addParam(b64);
        sendQueued(amsg);
    }

    public void sendMulticastMsg(String[] targetYIDs, String msg) throws UnsupportedEncodingException, ApeCommException {
        // Parameters are this session's YID, the number of targets, each target YID and then the
        // Base64 body; two targets give five parameters in total.
        String b64 = Base64.encodeToString(msg.getBytes("UTF-8"), Base64.NO_WRAP);
        ApeCommMsg amsg = new ApeCommMsg("MTLK");
        amsg.addParam(getSessionInfo().YID);
        amsg.addParam(String.valueOf(targetYIDs.length));
        for (int i = 0; i < targetYIDs.length; i++) {
            amsg.addParam(targetYIDs[i]);
        }
        amsg.addParam(b64);
        sendQueued(amsg);
    }

    public void getOrdersDigest() throws ApeCommException {
        sendQueued(new ApeCommMsg("TDS_GET_ORDERS_DIGEST"));
    }

    // Orderin ottäminen listalta
    public void takeOpenOrder(String orderId) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("GETORDERMANUALLY");
        msg.addParam(orderId);
        sendQueued(msg);
    }

    public void sendAcceptTdsOrder(String orderId, String orderInfoJSON) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("ORDER_ACCEPT");
        msg.addParam(orderId);
        msg.addParam(orderInfoJSON);
        sendQueued(msg);
    }

    public void sendDeclineTdsOrder(String orderId) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("ORDER_DECLINE");
        msg.addParam(orderId);
        sendQueued(msg);
    }

    public void sendReleaseTdsOrder(String orderId) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("ORDER_RELEASE");
        msg.addParam(orderId);
        sendQueued(msg);
    }

    public void sendNoShowTdsOrder(String orderId) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("ORDER_NO_SHOW");
        msg.addParam(orderId);
        sendQueued(msg);
    }

    public void getFeetable() throws ApeCommException {
        sendQueued(new ApeCommMsg("GET_FEETABLE_VALID"));
    }

    public void getLocationsXml(String lastUpdate) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("GETLOCATIONS_NODTD");
        msg.addParam(lastUpdate);
        msg.addParam("GZip");
        sendQueued(msg);
    }

    public void getAppVersionUpdate(int versionCode, String versionName) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("GET_APP_VERSION_UPDATE");
        msg.addParam(String.valueOf(versionCode));
        msg.addParam(versionName);
        sendQueued(msg);
    }

    public void getMyStatus() throws ApeCommException {
        sendQueued(new ApeCommMsg("GETMYSTATUS"));
    }

    public void getSQLiteUpdate(String begin) throws ApeCommException {
        // Clears customer_companies2 before the request only when begin is exactly the fixed start
        // timestamp checked below; any other value leaves that table untouched.
        ApeCommMsg msg = new ApeCommMsg("A_SQLiteUpdateRequest");

        // Jos pyyntö on koko tietokannasta, tyhjennetään customer_companies2
        if (begin.equals("2000-01-01 00:00:00")) {
            AppGlobals.Database.getDatabase().execSQL("DELETE FROM customer_companies2");
        }

        msg.addParam(begin);
        sendQueued(msg);
    }

    public void getSQLiteUpdate() throws ApeCommException {
        // Sends the request with no start parameter and clears no table.
        ApeCommMsg msg = new ApeCommMsg("A_SQLiteUpdateRequest");
        sendQueued(msg);
    }

    // ########### PERSISTENT PER FILE QUEUE SENDING HANDLER ####################################################################

    class PersistentSendQueueHandler implements Runnable {
        /**
         * Every 10 s, while connected, walks the queue directory oldest-first and writes each
         * file's content as one raw frame. Non-QSEND files are deleted once written; QSEND files
         * stay until QSENDREP deletes them, and an unacknowledged one is sent again after its 60 s
         * in-flight entry expires.
         */
        private Context context;

        public PersistentSendQueueHandler(Context _context) {
            context = _context;
        }

        int getQueueSize() {
            return listPullableQueueFiles().length;
        }

        private File[] listPullableQueueFiles() {
            File[] files = queueSubPath.listFiles(); // oldest first, so that the server gets them in order
            // Sorted by modification time with the name as tie-break, so two files with the same
            // mtime, "misc_5_003.que" and "misc_5_004.que", go out in name order.
            java.util.Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified() ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
            return files;
        }

        /**
         * Returns null when the file cannot be read; the caller then skips it and tries again on
         * the next pass.
         */
        private String pullQueueFileData(File sqf) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(sqf);
                return ApeUtil.streamReadToEnd(in);
            } catch (Exception e) {
                log.error("pullQueueFileData: "+e.getMessage());
            } finally {
                try { in.close(); } catch (Exception ic) {}
            }
            return null;
        }

        /**
         * The in-flight entry is removed before the path check, so even a rejected name stops
         * being tracked. A name such as "../x.que" resolves outside the directory and is not
         * deleted.
         */
        public void ackReceivedFile(File queuePath, String ackdFileName) {
            File file = new File(queuePath, ackdFileName);
            synchronized (persistentSendsInFlight) { persistentSendsInFlight.remove(file.getName()); }
            if (!isInsideQueuePath(queuePath, file)) {
                log.warn("QSENDREP file outside queue path ignored: " + ackdFileName);
                return;
            }
            boolean deleted = file.delete();
            Log.d(TAG, "del "+deleted);
        }

        /**
         * The separator is appended so that "/d/q" does not accept "/d/qq/a"; the queue directory
         * itself is also rejected because it lacks the trailing separator.
         */
        private boolean isInsideQueuePath(File queuePath, File file) {
            try {
                String base = queuePath.getCanonicalPath();
                String target = file.getCanonicalPath();
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void run() {
            // Created fresh each time this thread starts, dropping in-flight records from any
            // earlier run.
            persistentSendsInFlight = new HashMap<String, Long>();

            log.debug("PersistentSendQueueThread started for "+queueSubPath);

            while (connectionStayActive) {
                try {
                    Thread.sleep(10000);
                    if (!connectionStayActive) break;
                    if (!connected) continue;

                    File[] qf = listPullableQueueFiles();
                    for (int i = 0; i < qf.length; i++) {
                        String qfn = qf[i].getName();
                        Long sentAt;
                        synchronized (persistentSendsInFlight) { sentAt = persistentSendsInFlight.get(qfn); }
                        if (sentAt == null) {
                            String qdata = pullQueueFileData(qf[i]);
                            if (qdata!=null) {
                                // A write failure goes to the generic catch, ending this pass; the
                                // remaining files wait for the next 10 s pass.
                                sendDirect(new ApeCommMsg(qdata));
                                if (qdata.startsWith("QSEND")) {
                                    synchronized (persistentSendsInFlight) { persistentSendsInFlight.put(qfn, new Long(System.currentTimeMillis())); }
                                } else {
                                    qf[i].delete();  // delete non-QSEND immediately after successful send
                                }
                            }
                        } else {
                            // Whole seconds since the send; 61 s exceeds 60, so the entry is
                            // dropped and the file is sent again on the next pass, while anything
                            // from 0 to 60 s is skipped as still in flight.
                            long timeFromSentS = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-sentAt);
                            if (timeFromSentS > 60) { // Clean up sendings which have been sent but not acknowledged but have exceeded timeout
                                log.error("Persistent send response expired: "+qfn);
                                synchronized (persistentSendsInFlight) { persistentSendsInFlight.remove(qfn); }
                                continue;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    log.debug("Interrupted.");
                } catch (Exception e) {
                    log.error("PersistentSendQueueThread error: "+e.getMessage(), e);
                }
            }
            log.debug("PersistentSendQueueThread stopped.");
        }
    }

    // ############### op: STORE-AND-FORWARD file queues ###########################################################################

    public void sendOrderStateInfoToServer(String statOrderId, String OrderState) {
        // Builds the XML by plain concatenation, puts the command line "SEND_OrderStateInfo" in
        // front and stores it as a QSEND queue file, so it survives disconnects and restarts until
        // acked.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<OrderStateInfo>" +
                "<order_id>" + statOrderId + "</order_id>";

        data += "<status>" + OrderState + "</status>";
        data += "</OrderStateInfo>";
        Log.wtf("statesend"," Oid : "+statOrderId+" ----> status : "+OrderState );
        try {
            StringBuilder builder = new StringBuilder("SEND_OrderStateInfo\n");
            builder.append(data);

            queueSaveFile_QSEND("misc_", statOrderId, builder.toString());
            Log.wtf("statesend xml :","orderID"+statOrderId+" "+builder.toString());
        } catch (Exception e) {
            log.error("sendOrderStateInfoToServer: " + e.getMessage());
        }
    }

    public void sendReservationFinishedToServer(String id, Date starttime, Date stoptime, float kms) {
        // Queues the finished state (status 2, actual start and end times and kilometres) and then
        // marks the local reservation row as state '2' at once, without waiting for the server's
        // ack.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<ReservationUpdate>" +
                "<export_system_id>" + id + "</export_system_id>";

        data += "<status>" + "2" + "</status>";
        data += "<reservations_actual_starttime>" + format.format(starttime) + "</reservations_actual_starttime>";
        data += "<reservations_actual_endtime>" + format.format(stoptime) + "</reservations_actual_endtime>";
        data += "<reservations_actual_kms>" + String.valueOf(kms) + "</reservations_actual_kms>";
        data += "</ReservationUpdate>";

        queueSaveFile_QSEND("misc_", id, "SEND_ReservationUpdate\n"+data);

        AppGlobals.Database.getDatabase().execSQL("UPDATE vehicle_reservations SET reservations_state='2' WHERE reservations_export_system_id=?", new Object[]{id});

    }

    public void sendAccept02Taksi(boolean accepting) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("setAccepting02Taksi");
        msg.addParam(String.valueOf(accepting));
        sendQueued(msg);
    }

    public void sendRoutePointStateInfoStart(String id, String state, String lat, String lon, String time, String stoppi, String lisatieto) {
        // The XML is Base64-encoded under a "RoutePointStateInfo2" command line, and
        // queueSaveFile_QSEND Base64-encodes that whole text again for the QSEND frame.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<SendRoutepointStateInfo routepoints_id=\"" + id + "\">";

        data += "<routepoints_actual_time>" + time + "</routepoints_actual_time>";
        data += "<routepoints_point_state>" + state + "</routepoints_point_state>";
        data += "<routepoints_actual_lat>" + lat + "</routepoints_actual_lat>";
        data += "<routepoints_actual_lon>" + lon + "</routepoints_actual_lon>";
        data += "<routepoints_actual_brief>" + lisatieto + "</routepoints_actual_brief>";
        data += "<routepoints_actual_starttime>" + stoppi + "</routepoints_actual_starttime>";
        data += "</SendRoutepointStateInfo>";

        StringBuilder xml = new StringBuilder();
        xml.append("RoutePointStateInfo2\n");
        try {
            xml.append(Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        queueSaveFile_QSEND("misc_", id, xml.toString());
    }

    public void sendRoutePointStateInfoStop(String routepoints_id, String state, String lat, String lon, String time, String amount, String brief) {
        // Same double encoding as the start variant, with destination coordinates, stop time and
        // an amount in km.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<SendRoutepointStateInfo routepoints_id=\"" + routepoints_id + "\">";
        data += "<routepoints_point_state>" + state + "</routepoints_point_state>";
        data += "<routepoints_destination_actual_lat>" + lat + "</routepoints_destination_actual_lat>";
        data += "<routepoints_destination_actual_lon>" + lon + "</routepoints_destination_actual_lon>";
        data += "<routepoints_actual_brief>" + brief + "</routepoints_actual_brief>";
        data += "<routepoints_actual_stoptime>" + time + "</routepoints_actual_stoptime>";
        data += "<routepoints_point_amount>" + amount + "</routepoints_point_amount>";
        data += "<routepoints_point_amount_unit>km</routepoints_point_amount_unit>";
        data += "</SendRoutepointStateInfo>";

        StringBuilder xml = new StringBuilder();
        xml.append("RoutePointStateInfo2\n");
        try {
            xml.append(Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        queueSaveFile_QSEND("misc_", routepoints_id, xml.toString());

    }

    public void sendRoutePointStateInfoSchool(String routepoints_id, String state, String lat, String lon, String time, String starttime, String stoptime, String brief) {
        // Same double encoding, sending both start and stop times in one record.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<SendRoutepointStateInfo routepoints_id=\"" + routepoints_id + "\">";
        data += "<routepoints_point_state>" + state + "</routepoints_point_state>";
        data += "<routepoints_actual_lat>" + lat + "</routepoints_actual_lat>";
        data += "<routepoints_actual_lon>" + lon + "</routepoints_actual_lon>";
        data += "<routepoints_actual_brief>" + brief + "</routepoints_actual_brief>";
        data += "<routepoints_actual_time>" + time + "</routepoints_actual_time>";
        data += "<routepoints_actual_starttime>" + starttime + "</routepoints_actual_starttime>";
        data += "<routepoints_actual_stoptime>" + stoptime + "</routepoints_actual_stoptime>";
        data += "</SendRoutepointStateInfo>";

        StringBuilder xml = new StringBuilder();
        xml.append("RoutePointStateInfo2\n");
        try {
            xml.append(Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        queueSaveFile_QSEND("misc_", routepoints_id, xml.toString());
    }

    public void sendReservationStateInfoToServer(String id, String state) {
        // Stored as a plain XML QSEND body under "SEND_ReservationStateInfo", without the inner
        // Base64 used by the route point messages.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<ReservationStateInfo><export_system_id>" + id + "</export_system_id>";
        data += "<status>" + state + "</status>";
        data += "</ReservationStateInfo>";

        queueSaveFile_QSEND("misc_", id, "SEND_ReservationStateInfo\n" + data);
    }

    public void setUnfinishedTravelToFinished(String generatedId) {
        // Queued under the "RemoveUnfinishedTravel" command line with the generated id as both the
        // XML content and part of the file name.
        String xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<FinishedTravel>" +
                "<generated_id>" + generatedId + "</generated_id>";
        xmlData += "</FinishedTravel>";

        queueSaveFile_QSEND("misc_", generatedId, "RemoveUnfinishedTravel\n" + xmlData);
    }

    public void queueSaveFile_QSEND(String prefix, String id, String xml) {
        // Name is prefix + id + "_" + three-digit counter + ".que"; prefix "misc_", id "42" and
        // counter 7 give "misc_42_007.que". The content is "QSEND\n<Base64 of xml>\n0\n<name>", so
        // the server's QSENDREP returns this exact name and ackReceivedFile can delete the file.
        String path = context.getFilesDir().toString() + "/" + commName + "/";

        String qn = prefix + id + "_" +
                String.format(Locale.getDefault(), "%03d", queueCounter) + ".que";
        queueCounter++;
        if (queueCounter == 1000) queueCounter = 0;

        // apply() saves the new counter asynchronously; queueSaveFile uses commit(), which writes
        // synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sendQueueCounter", queueCounter);
        editor.apply();

        String queuefile = path + qn;

        try {
            log.debug(".que save: " + queuefile);
            Log.d("offline", ".que save: " + queuefile);
            StringBuilder builder = new StringBuilder("QSEND\n");
            builder.append(Base64.encodeToString(xml.getBytes(
                    StandardCharsets.UTF_8), Base64.NO_WRAP)).append("\n0\n");
            builder.append(qn);
            // FileOutputStream replaces any existing file with the same name; try-with-resources
            // closes it even if the write fails.
            try (OutputStream out = new FileOutputStream(queuefile)) {
                out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
            }
            SharedPreferences offlineLogin = context.getSharedPreferences("offlineLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = offlineLogin.edit();
            // Counts travel_ and payment_ files saved since the last AREP, which resets both
            // counters to 0.
            if(prefix.equals("travel_")) {
               editor2.putInt("travelBaseIdAdd", offlineLogin.getInt("travelBaseIdAdd", 0) + 1);
                editor2.commit();
            }
            if(prefix.equals("payment_")){
                editor2.putInt("receiptBaseIdAdd", offlineLogin.getInt("receiptBaseIdAdd", 0) + 1);
                editor2.commit();
            }
            Log.d("offline", "trAdd: "+offlineLogin.getInt("travelBaseIdAdd", 0));
            Log.d("offline", "recAdd: "+offlineLogin.getInt("receiptBaseIdAdd", 0));
        } catch (Exception e) {
            log.error("queueSaveFile_QSEND: "+e.getMessage());
        }
    }

    public void GetReceipt(String receiptId,String carId) throws ApeCommException {
        // The reply arrives as a RECEIPT frame and is passed to getReceiptHandler.
        ApeCommMsg msg = new ApeCommMsg("GETRECEIPT2");
        msg.addParam(receiptId);
        msg.addParam(carId);
        sendQueued(msg);
    }

    public void GetKalustoFeatures() throws ApeCommException{
        ApeCommMsg msg = new ApeCommMsg("GetKalustoFeatures");
        //ei param
        sendQueued(msg);
    }

    public void sendKalustoQueryResult(String xml) throws Exception {
        // The XML is sent as Base64 of its UTF-8 bytes in one parameter.
        ApeCommMsg msg = new ApeCommMsg("KalustoQueryReport");
        msg.addParam(Base64.encodeToString(xml.getBytes("UTF-8"), Base64.NO_WRAP));
        sendQueued(msg);
    }

    public void queueSaveFile(String prefix, ApeCommMsg msg) {
        // Name is prefix + "_" + counter + ".que", and the content is the frame without "<EOF>".
        // Unless that content starts with QSEND, the queue thread deletes the file right after
        // writing it and does not wait for an ack.
        String path = context.getFilesDir().toString() + "/" + commName + "/";

        String qn = prefix + "_" + String.format(Locale.getDefault(), "%03d", queueCounter) + ".que";
        queueCounter++;
        if (queueCounter == 1000) queueCounter = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sendQueueCounter", queueCounter);
        editor.commit();

        String queuefile = path + qn;

        try {
            log.debug(".que save: "+queuefile);
            try (OutputStream out = new FileOutputStream(queuefile)) {
                out.write(msg.getTmcpMsgNoEOF().getBytes());
            }
        } catch (Exception e) {
            log.error("queueSaveFile: "+e.getMessage());
        }
    }

    public void getFuelCard(String cardId) throws ApeCommException{
        ApeCommMsg msg = new ApeCommMsg("GetPolttoaineInfo");
        msg.addParam(cardId);
        sendQueued(msg);
    }

    public void verifyVCard(String cardNumber) throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("VCARD");
        msg.addParam(cardNumber);
        sendQueued(msg);
    }
    public String getConnectedServerAddress(){
        // Returns only the first two characters of the connected address, for example "sr" for
        // "srv1"; an address of two characters or fewer, or no connection, gives "".
        if(connectedServer.length()>2)
            return connectedServer.substring(0,2);
        else return "";
    }

    public boolean isOfflineLogin() {
        return offlineLogin;
    }

    public void sendPaymentRequestToServer(String uuid,double amount)throws ApeCommException{
        // The car id comes from the "apecomm0" entry in AppGlobals.Comm, and the amount is
        // String.valueOf(double), so 12.5 is sent as "12.5".
        ApeCommMsg msg = new ApeCommMsg("MOBILEPAYMENT_REQUESTPAYMENT");
        msg.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
        msg.addParam(uuid);
        msg.addParam(String.valueOf(amount));
        sendQueued(msg);
    }

    public void sendTripStartedEventNotification(String uuid,double amount)throws ApeCommException {
        ApeCommMsg msg = new ApeCommMsg("MOBILEPAYMENT_TRIP_STARTED");
        msg.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
        msg.addParam(uuid);
        msg.addParam(String.valueOf(amount));
        sendQueued(msg);
    }

    public void sendPaymentCompleteEventToServer(String uuid,float amount)throws ApeCommException{
        // Uses this instance's CarId, with the amount fixed to two decimals under Locale.US, so
        // 12.5f is sent as "12.50".
        ApeCommMsg msg = new ApeCommMsg("MOBILEPAYMENT_PAYMENT_COMPLETE");
        msg.addParam(String.valueOf(si.CarId));
        msg.addParam(uuid);
        msg.addParam(String.format(Locale.US,"%.2f",amount));
        sendQueued(msg);
    }

    public void sendPaymentCancellEventToServer(String uuid,float value)throws ApeCommException {
        // Same parameter layout as the payment-complete message: car id, uuid and the value with
        // two decimals.
        ApeCommMsg msg = new ApeCommMsg("MOBILEPAYMENT_CARCANCELLED_RESPONSE");
        msg.addParam(String.valueOf(si.CarId));
        msg.addParam(uuid);
        msg.addParam(String.format(Locale.US,"%.2f",value));
        sendQueued(msg);
    }
}
