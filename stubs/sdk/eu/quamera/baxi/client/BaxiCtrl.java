// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import eu.quamera.baxi.pcl.PCLReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The terminal on the reader chosen with PCLReader. A transfer is answered, on the terminal's own
 * thread, with display texts, a receipt (OnPrintText) and the result (OnLocalMode) built from the
 * type and amount given; the "card" is taken CARD_WAIT_MS after the transfer unless it is cancelled
 * first. Print jobs sent with sendJson go on the terminal's paper, the file baxi-paper.txt in the
 * app's files. No host is contacted: the daily "send transactions" empties the terminal's batch.
 */
public class BaxiCtrl {
    public static final String VERSION = "1.0-standin";
    static final int CARD_WAIT_MS = 2000;
    static final int OFFLINE_PURCHASE = 64, REFUND = 50;
    static final int ADM_CANCEL = 12594, ADM_SEND_TRANSACTIONS = 12600;

    // The terminal's own state: it outlives the BaxiCtrl object, as a device does.
    private static int stan = 0;
    private static final List<Integer> batch = new ArrayList<>();

    private final Context ctx;
    private final List<BaxiCtrlEventListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService terminal = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "baxi-terminal");
        t.setDaemon(true);
        return t;
    });
    private BluetoothDevice reader;
    private boolean open = false;
    private CountDownLatch cancel = null; // set while a transfer waits for the card
    private int printerWidth = 24;
    private int rejectCode = 0;
    private String rejectInfo = "";

    public BaxiCtrl(Context ctx) { this.ctx = ctx; }

    public void addBaxiCtrlEventListener(BaxiCtrlEventListener listener) { listeners.add(listener); }

    public void setPrinterWidth(int width) { printerWidth = width; }

    // Settings the stand-in has no use for: it keeps no log and reaches no host.
    public void setLogFilePrefix(String prefix) { }
    public void setLogAutoDeleteDays(int days) { }
    public void setTraceLevel(int level) { }
    public void setPowerCycleCheck(int check) { }
    public void setTidSupervision(int supervision) { }
    public void setHostIpAddress(String ip) { }
    public void setHostPort(int port) { }
    public void setDisplayWidth(int width) { }
    public void setUseExtendedLocalMode(int use) { }
    public void setSerialDriver(String driver) { }
    public void setAlwaysUseTotalAmountInExtendedLM(int use) { }
    public void setVendorInfoExtended(String info) { }

    public String getVersion() { return VERSION; }
    public int getMethodRejectCode() { return rejectCode; }
    public String getMethodRejectInfo() { return rejectInfo; }
    public boolean isOpen() { return open; }

    public String getTerminalSerialNumber() { return reader.getAddress().replace(":", ""); }
    public String getTerminalID() { return getTerminalSerialNumber().substring(4); }
    public String getTerminalSwcVersion() { return VERSION; }

    public synchronized int open() {
        reader = PCLReader.getCurrentReader();
        if (reader == null) return reject(7001, "No reader chosen");
        open = true;
        terminal.execute(() -> {
            each(l -> l.OnConnected());
            each(l -> l.OnTerminalReady(new TerminalReadyEventArgs()));
        });
        return 1;
    }

    public synchronized void close() {
        if (cancel != null) cancel.countDown();
        open = false;
        terminal.execute(() -> each(l -> l.OnDisconnected()));
        terminal.shutdown();
    }

    public synchronized int transferAmount(TransferAmountArgs args) {
        if (!ready()) return 0;
        final CountDownLatch cancelled = cancel = new CountDownLatch(1);
        final int type = args.type1, amount = args.amount1;
        // The authorization code here is six random digits, or the one the caller gave for an
        // offline purchase. A real terminal gets its code from the card issuer's authorization,
        // not from the client.
        final String authCode = type == OFFLINE_PURCHASE ? args.authCode : String.format(Locale.ROOT, "%06d", new Random().nextInt(1000000));
        final String what = type == REFUND ? "PALAUTUS" : "OSTO";
        final String sum = String.format(Locale.ROOT, "%d,%02d EUR", amount / 100, amount % 100);
        terminal.execute(() -> {
            display(what + " " + sum);
            display("SYÖTÄ KORTTI");
            boolean isCancelled;
            try {
                // In this stub the card counts as presented once CARD_WAIT_MS passes without a
                // cancel, and every such payment is approved. A real terminal waits for the
                // cardholder and the issuer's answer, so it can also decline.
                isCancelled = cancelled.await(CARD_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                isCancelled = true;
            }
            int thisStan;
            synchronized (BaxiCtrl.this) {
                cancel = null;
                if (!isCancelled) batch.add(type == REFUND ? -amount : amount);
                thisStan = isCancelled ? 0 : ++stan;
            }
            if (isCancelled) {
                display("KESKEYTETTY");
                each(l -> l.OnLocalMode(new LocalModeEventArgs(2, amount, "", "Keskeytetty")));
                return;
            }
            display("HYVÄKSYTTY");
            Date now = new Date();
            String receipt = "KORTTIMAKSU\n"
                    + lr("Pääte", getTerminalID())
                    + lr(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(now), new SimpleDateFormat("HH:mm", Locale.ROOT).format(now))
                    + lr("STAN", String.format(Locale.ROOT, "%06d", thisStan))
                    + lr("Hyväksyntä", authCode)
                    + lr(what, sum)
                    + "HYVÄKSYTTY\n";
            each(l -> l.OnPrintText(new PrintTextEventArgs(receipt)));
            each(l -> l.OnLocalMode(new LocalModeEventArgs(0, amount, String.format(Locale.ROOT, "%06d", thisStan) + authCode, "")));
        });
        return 1;
    }

    public synchronized int administration(AdministrationArgs args) {
        if (args.AdmCode == ADM_CANCEL && cancel != null) {
            cancel.countDown();
            return 1;
        }
        if (args.AdmCode != ADM_SEND_TRANSACTIONS) return reject(7002, "Nothing to do for administration code " + args.AdmCode);
        if (!ready()) return 0;
        int total = 0;
        for (int amount : batch) total += amount;
        batch.clear();
        final int sent = total;
        terminal.execute(() -> each(l -> l.OnLocalMode(new LocalModeEventArgs(1, sent, "", ""))));
        return 1;
    }

    /** Takes {"print":{"text":...}} and prints the text on the terminal's paper. */
    public synchronized int sendJson(SendJsonArgs args) {
        if (!ready()) return 0;
        final String text;
        try {
            text = new JSONObject(args.json).getJSONObject("print").getString("text");
        } catch (JSONException e) {
            return reject(7003, "Unsupported JSON request: " + e.getMessage());
        }
        terminal.execute(() -> {
            String result = "OK";
            try (FileWriter paper = new FileWriter(new File(ctx.getFilesDir(), "baxi-paper.txt"), true)) {
                paper.write(text);
            } catch (IOException e) {
                result = "ERROR";
            }
            String reply = "{\"print\":{\"result\":\"" + result + "\"}}";
            each(l -> l.OnJsonReceived(new JsonReceivedEventArgs(reply)));
        });
        return 1;
    }

    private boolean ready() {
        if (!open) reject(7000, "Terminal is not open");
        else if (cancel != null) reject(7100, "Previous operation in progress");
        else return true;
        return false;
    }

    private int reject(int code, String info) {
        rejectCode = code;
        rejectInfo = info;
        return 0;
    }

    private void display(String text) {
        each(l -> l.OnDisplayText(new DisplayTextEventArgs(text)));
    }

    private String lr(String left, String right) {
        return String.format(Locale.ROOT, "%-" + Math.max(1, printerWidth - right.length()) + "s%s\n", left, right);
    }

    private void each(Consumer<BaxiCtrlEventListener> event) {
        for (BaxiCtrlEventListener l : listeners) event.accept(l);
    }
}
