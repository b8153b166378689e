// Stand-in for the dispatch/back-office server that fi.dallatra.ape.comm.ApeComm talks to (text frames
// over TLS), which can't be had here. It answers every exchange from its own state and the data files
// in stubs/data, keeps what the app sends (QSEND events, messages, settings), and pushes offers,
// messages and remote admin requests when its operator types a line or a test calls command().
package standin;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start with {@code DispatchServer.start(port, dataDir)} (port 0 picks a free one) or from the command
 * line: {@code java standin.DispatchServer [port [dataDir]]}; console lines are listed in command().
 */
public class DispatchServer {
    public static final int DEFAULT_PORT = 6662;
    static final long PING_MS = 60000;
    static final String OPERATOR_UID = "0", OPERATOR_NAME = "Välitys";
    static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String RES = "vehicle_reservations", POINTS = "vehicle_reservations_routepoints", COMPANIES = "customer_companies2";
    static final Set<String> OPTIONAL_ORDER_TAGS = new HashSet<>(Arrays.asList("ACCEPT_ON_TIMEOUT_TAG",
            "KOHDE_LATITUDE", "KOHDE_LONGITUDE", "COMPANY_REA", "FEETABLE_TAG", "TOKENS", "VAT_TYPE_ID"));

    /** A QSEND the app sent: its queue file name, payload, and the first text of each XML leaf. */
    public static final class Qsend {
        public final String carReg, userId, file, payload;
        public final Map<String, String> fields = new LinkedHashMap<>();
        final String carId, id;
        final Shift shift;
        final LocalDateTime time = LocalDateTime.now();

        Qsend(Session s, String file, String payload) {
            carReg = s.car.get("reg");
            carId = s.car.get("carId");
            userId = s.driver.get("userId");
            shift = s.shift;
            this.file = file;
            this.payload = payload;
            // "travel_12_003.que" has id "12", "payment_7H_004.que" "7H".
            id = file.contains("_") && file.lastIndexOf('_') > file.indexOf('_')
                    ? file.substring(file.indexOf('_') + 1, file.lastIndexOf('_')) : file;
        }

        boolean is(String prefix) {
            return file.startsWith(prefix);
        }

        String field(String tag, String dflt) {
            String v = fields.get(tag);
            return v == null || v.isEmpty() ? dflt : v;
        }

        double num(String tag) {
            try {
                return Double.parseDouble(field(tag, "0").replace(',', '.'));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A message a driver sent with MTLK. */
    public static final class Talk {
        public final String fromUid, text;
        public final List<String> targets;

        Talk(String fromUid, List<String> targets, String text) {
            this.fromUid = fromUid;
            this.targets = targets;
            this.text = text;
        }
    }

    static final class Shift {
        final String userId;
        final Map<String, String> car;
        final LocalDateTime start = LocalDateTime.now();
        final int startKm;
        LocalDateTime end;
        int endKm;

        Shift(String userId, Map<String, String> car, int startKm) {
            this.userId = userId;
            this.car = car;
            this.startKm = startKm;
        }
    }

    /** Where a car queues: a station (poi) or an area, "0" when not accepting orders. */
    static final class CarState {
        String poi = "0", area = "0";
        long since;
        Boolean accepting;
    }

    private final DispatchData data;
    private final SSLServerSocket server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<Shift> shifts = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, CarState> carStates = new LinkedHashMap<>();
    private final Map<String, Qsend> qsends = new LinkedHashMap<>();
    private final List<Talk> talks = new CopyOnWriteArrayList<>();
    private final List<String> chconfResults = new CopyOnWriteArrayList<>();
    private final List<String[]> received = new ArrayList<>();
    private final Set<String> delivered = new HashSet<>();
    private int sessionCounter = 0;

    private DispatchServer(int port, File dataDir) throws Exception {
        data = new DispatchData(dataDir);
        for (Map<String, String> o : data.orders) {
            Map<String, String> order = new LinkedHashMap<>(o);
            order.put("STATE", "2");
            order.put("status", order.get("car").isEmpty() ? "open" : "accepted");
            orders.add(order);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir.getAbsoluteFile().getParentFile(), "server.p12"))) {
            ks.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "DispatchServer");
        t.setDaemon(true);
        t.start();
        // The app drops a link that has sent nothing for 120 s, so every logged-in car gets a PING.
        timer.scheduleAtFixedRate(() -> {
            for (Session s : sessions) if (s.driver != null) s.send("PING");
        }, PING_MS, PING_MS, TimeUnit.MILLISECONDS);
    }

    public static DispatchServer start(int port, File dataDir) throws Exception {
        return new DispatchServer(port, dataDir);
    }

    public static void main(String[] args) throws Exception {
        DispatchServer srv = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Dispatch stand-in on 127.0.0.1:" + srv.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.println(srv.command(line.trim()));
            if (line.trim().equals("quit")) return;
        }
        Thread.currentThread().join(); // no console (started in the background): serve until killed
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        timer.shutdownNow();
        try {
            server.close();
        } catch (Exception ignored) {
        }
        for (Session s : sessions) s.close();
    }

    /** The QSEND events kept, oldest first (a re-sent file replaces its earlier copy). */
    public synchronized List<Qsend> qsends() {
        return new ArrayList<>(qsends.values());
    }

    public List<Talk> talks() {
        return talks;
    }

    /** The texts of CHCONF_RESULT and CHCONF_RESULT_DEFLATE answers (FILE_GET, CHCONF_SET/GET). */
    public List<String> chconfResults() {
        return chconfResults;
    }

    /** Every frame received with this command, as its lines (command first). */
    public List<String[]> received(String cmd) {
        List<String[]> l = new ArrayList<>();
        synchronized (received) {
            for (String[] t : received) if (t[0].equals(cmd)) l.add(t);
        }
        return l;
    }

    /** Waits up to ms for the count-th frame with this command; null if it did not come. */
    public String[] awaitReceived(String cmd, int count, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (received) {
            List<String[]> l;
            while ((l = received(cmd)).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
            return l.get(count - 1);
        }
    }

    /** Order state as the server holds it: status (open, offered, accepted, done), car, STATE. */
    public synchronized Map<String, String> order(String id) {
        Map<String, String> o = DispatchData.find(orders, "ID", id);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    /**
     * One operator line, the same as typed on the console:
     * offer ORDERID CARREG | remove ORDERID | talk CARREG|* TEXT | fileget CARREG NAME|ls |
     * chconf CARREG KEY=VALUE | chconfget CARREG | resupdate RESID | resdelete RESID |
     * accepting CARREG 0|1|auto | status | quit
     */
    public synchronized String command(String line) {
        String[] a = line.split(" ", 3);
        String arg1 = a.length > 1 ? a[1] : "", arg2 = a.length > 2 ? a[2] : "";
        Session s = session(arg1);
        switch (a[0]) {
            case "offer": {
                Map<String, String> o = DispatchData.find(orders, "ID", arg1);
                s = session(arg2);
                if (o == null || o.get("status").equals("done")) return "no open order " + arg1;
                if (s == null) return "car " + arg2 + " is not logged in";
                o.put("status", "offered");
                o.put("car", s.car.get("reg"));
                s.send("GETORDERMANUALLY", DispatchData.b64(orderXml(o, false)));
                return "offered " + arg1 + " to " + arg2;
            }
            case "remove": {
                Map<String, String> o = DispatchData.find(orders, "ID", arg1);
                if (o == null) return "no order " + arg1;
                Session holder = session(o.get("car"));
                o.put("status", "done");
                o.put("STATE", "9");
                if (holder != null) holder.send("ORDER_REMOVE", DispatchData.b64(arg1));
                return "removed " + arg1 + (holder != null ? " from " + o.get("car") : "");
            }
            case "talk":
                int n = 0;
                for (Session t : sessions) {
                    if (t.driver != null && (arg1.equals("*") || t == s)) {
                        t.send("TALK", "1", OPERATOR_UID, DispatchData.b64(OPERATOR_NAME + "\n" + arg2));
                        n++;
                    }
                }
                return "sent to " + n;
            case "fileget":
                if (s == null) return "car " + arg1 + " is not logged in";
                s.send("FILE_GET", arg2);
                return "asked " + arg2;
            case "chconf":
                if (s == null) return "car " + arg1 + " is not logged in";
                s.send("CHCONF_SET", DispatchData.b64(arg2));
                return "set " + arg2;
            case "chconfget":
                if (s == null) return "car " + arg1 + " is not logged in";
                s.send("CHCONF_GET");
                return "asked conf";
            case "resupdate":
            case "resdelete": {
                Map<String, String> r = DispatchData.find(table(RES), "reservations_export_system_id", arg1);
                if (r == null) return "no reservation " + arg1;
                Session car = session(r.get("reservations_car_id"));
                if (a[0].equals("resdelete")) {
                    table(RES).remove(r);
                    table(POINTS).removeIf(p -> p.get("reservations_export_system_id").equals(arg1));
                }
                if (car != null) car.send("CHANGE_UPDATE_SQLITE", arg1, a[0].equals("resupdate") ? "1" : "0");
                return a[0] + " " + arg1 + (car != null ? " sent to " + car.car.get("reg") : "");
            }
            case "accepting":
                carState(arg1).accepting = arg2.equals("auto") ? null : arg2.equals("1");
                return "accepting " + arg1 + " " + arg2;
            case "status": {
                StringBuilder sb = new StringBuilder();
                for (Session t : sessions) if (t.driver != null) sb.append("car ").append(t.car.get("reg")).append(" driver ").append(t.driver.get("userId")).append(" at ").append(locationName(carState(t.car.get("reg")))).append('\n');
                for (Map<String, String> o : orders) sb.append("order ").append(o.get("ID")).append(' ').append(o.get("status")).append(' ').append(o.get("car")).append(" state ").append(o.get("STATE")).append('\n');
                return sb.toString().trim();
            }
            case "quit":
                stop();
                return "stopped";
            default:
                return "unknown command: " + line;
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                sessions.add(s);
                Thread t = new Thread(s, "DispatchSession");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                if (!server.isClosed()) System.out.println("accept: " + e);
            }
        }
    }

    final class Session implements Runnable {
        final Socket socket;
        Map<String, String> car, driver;
        Shift shift;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] eof = "<EOF>".getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            try (InputStream in = socket.getInputStream()) {
                for (int len; (len = in.read(b)) > 0; ) {
                    buf.write(b, 0, len);
                    byte[] all = buf.toByteArray();
                    int start = 0;
                    for (int i = 0; i + eof.length <= all.length; i++) {
                        if (Arrays.equals(all, i, i + eof.length, eof, 0, eof.length)) {
                            frame(this, new String(all, start, i - start, StandardCharsets.UTF_8).split("\n", -1));
                            start = i + eof.length;
                            i = start - 1;
                        }
                    }
                    buf.reset();
                    buf.write(all, start, all.length - start);
                }
            } catch (Exception e) {
                if (!socket.isClosed() && car != null) System.out.println("car " + car.get("reg") + ": " + e);
            } finally {
                close();
            }
        }

        void send(String cmd, String... params) {
            StringBuilder sb = new StringBuilder(cmd);
            for (String p : params) sb.append('\n').append(p);
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write(sb.append("<EOF>").toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void frame(Session s, String[] t) {
        synchronized (received) {
            received.add(t);
            received.notifyAll();
        }
        if (!Arrays.asList("PONG", "QSEND", "IPOSG", "GETMYSTATUS").contains(t[0]))
            System.out.println((s.car != null ? s.car.get("reg") : "-") + " > " + t[0]);
        synchronized (this) {
            try {
                if (t[0].equals("ACAR")) acar(s, t);
                else if (t[0].equals("AUTH")) auth(s, t);
                else if (s.driver != null) handle(s, t);
            } catch (Exception e) {
                System.out.println("frame " + t[0] + ": " + e);
            }
        }
    }

    private static String param(String[] t, int i) {
        return i < t.length ? t[i] : "";
    }

    private void acar(Session s, String[] t) {
        Map<String, String> car = DispatchData.find(data.cars, "reg", param(t, 1));
        if (car != null && car.get("key").equals(param(t, 2)))
            s.send("ACARREP", "1", car.get("pin"), car.get("carId"), car.get("reg"), car.get("yid"));
        else s.send("ACARREP", "0");
    }

    /** AUTH userId carReg carPIN km version userPIN; a reconnect during an open shift continues it. */
    private void auth(Session s, String[] t) {
        Map<String, String> driver = DispatchData.find(data.drivers, "userId", param(t, 1));
        Map<String, String> car = DispatchData.find(data.cars, "reg", param(t, 2));
        if (driver == null || !driver.get("pin").equals(param(t, 6))) {
            s.send("FAIL", "Virheellinen kuljettajatunnus tai PIN-koodi");
            return;
        }
        if (car == null || !car.get("pin").equals(param(t, 3))) {
            s.send("FAIL", "Autoa ei ole rekisteröity tälle laitteelle");
            return;
        }
        s.driver = driver;
        s.car = car;
        for (Shift sh : shifts) if (sh.end == null && sh.userId.equals(driver.get("userId")) && sh.car == car) s.shift = sh;
        if (s.shift == null) {
            s.shift = new Shift(driver.get("userId"), car, Integer.parseInt(param(t, 4)));
            shifts.add(s.shift);
        }
        String carId = car.get("carId");
        s.send("AREP", LocalDateTime.now().format(SQL), String.valueOf(++sessionCounter), driver.get("shortUserId"),
                carId + "/" + lastNumber(carId, "travel_"), carId + "/" + lastNumber(carId, "payment_"),
                car.get("yid"), carId, driver.get("hidePrices"));
        // Frames that come right behind AREP in the same read are lost by the app, so queued
        // messages wait a moment.
        timer.schedule(() -> deliverMessages(s), 3, TimeUnit.SECONDS);
    }

    /** The last travel or receipt number the car has sent, 0 if none; the app goes on from the next. */
    private int lastNumber(String carId, String prefix) {
        int max = 0;
        for (Qsend q : qsends.values()) {
            String digits = q.id.replaceAll("H$", "");
            if (q.carId.equals(carId) && q.is(prefix) && digits.matches("\\d+")) max = Math.max(max, Integer.parseInt(digits));
        }
        return max;
    }

    private synchronized void deliverMessages(Session s) {
        for (int i = 0; i < data.messages.size(); i++) {
            Map<String, String> m = data.messages.get(i);
            String key = i + ":" + s.driver.get("userId");
            if ((m.get("to").equals("*") || m.get("to").equals(s.driver.get("userId"))) && delivered.add(key))
                s.send("TALK", "1", m.get("fromUid"), DispatchData.b64(m.get("fromName") + "\n" + m.get("text")));
        }
    }

    private void handle(Session s, String[] t) throws Exception {
        String reg = s.car.get("reg");
        switch (t[0]) {
            case "QUIT":
                s.shift.end = LocalDateTime.now();
                s.shift.endKm = Integer.parseInt(param(t, 1));
                carState(reg).poi = carState(reg).area = "0";
                s.close();
                break;
            case "QSEND":
                qsend(s, DispatchData.unb64(param(t, 1)), param(t, 3));
                s.send("QSENDREP", param(t, 3));
                break;
            case "SETLOCATION": {
                CarState st = carState(reg);
                if (!st.poi.equals(param(t, 1)) || !st.area.equals(param(t, 2))) {
                    st.poi = param(t, 1);
                    st.area = param(t, 2);
                    st.since = System.currentTimeMillis();
                }
                break;
            }
            case "GETMYSTATUS": {
                CarState st = carState(reg);
                StringBuilder sb = new StringBuilder("<MyStatus>");
                int slot = queue(st.poi, st.area).indexOf(reg.toUpperCase(Locale.ROOT));
                if (slot >= 0) {
                    DispatchData.tag(sb, "aqslot", slot + 1);
                    DispatchData.tag(sb, "locationName", locationName(st));
                }
                if (st.accepting != null) DispatchData.tag(sb, "accepting", st.accepting ? "1" : "0");
                s.send("MYSTATUS", DispatchData.b64(sb.append("</MyStatus>").toString()));
                break;
            }
            case "GETSTATIONINFO_JSON": {
                StringBuilder sb = new StringBuilder("[");
                for (Map.Entry<String, String> e : data.pois.entrySet()) stationJson(sb, "0", e.getValue(), queue(e.getKey(), "0"));
                for (Map.Entry<String, String> e : data.areas.entrySet()) stationJson(sb, "1", e.getValue(), queue("0", e.getKey()));
                if (sb.length() > 1) sb.setLength(sb.length() - 1);
                s.send("STATIONINFO_JSON", DispatchData.b64(sb.append(']').toString()));
                break;
            }
            case "TDS_GETOPENORDERS": {
                StringBuilder sb = new StringBuilder("<Orders>");
                String now = LocalDateTime.now().format(SQL);
                for (Map<String, String> o : orders) {
                    if (!o.get("status").equals("open") || (o.get("ENNAKKO").equals("1") && o.get("kiertoon").compareTo(now) > 0)) continue;
                    sb.append("<Order id=\"").append(DispatchData.esc(o.get("ID"))).append("\" duedate=\"").append(DispatchData.esc(o.get("DUEDATE")))
                            .append("\" area=\"").append(DispatchData.esc(o.get("ALUE"))).append("\" osoite=\"").append(DispatchData.esc(o.get("OSOITE")))
                            .append("\" selite=\"").append(DispatchData.esc(o.get("SELITE"))).append("\" count=\"").append(DispatchData.esc(o.get("CUSTOMERCOUNT")))
                            .append("\" tokens=\"").append(DispatchData.esc(o.get("TOKENS"))).append("\"/>");
                }
                s.send("TDS_OPENORDERS", DispatchData.b64(sb.append("</Orders>").toString()));
                break;
            }
            case "GETORDERMANUALLY": {
                // The order goes to the car that asks first, if the car has every token the order needs.
                Map<String, String> o = DispatchData.find(orders, "ID", param(t, 1));
                boolean ok = o != null && o.get("status").equals("open");
                if (ok) for (String tok : o.get("TOKENS").split(",")) {
                    if (!tok.isEmpty() && !Arrays.asList(s.car.get("tokens").split(",")).contains(tok)) ok = false;
                }
                if (ok) {
                    o.put("status", "offered");
                    o.put("car", reg);
                }
                s.send("GETORDERMANUALLY", DispatchData.b64(ok ? orderXml(o, false) : "FAIL"));
                break;
            }
            case "ORDER_ACCEPT": {
                Map<String, String> o = DispatchData.find(orders, "ID", param(t, 1));
                if (o != null && o.get("status").equals("offered") && o.get("car").equals(reg)) {
                    o.put("status", "accepted");
                    o.put("eta", param(t, 2));
                }
                break;
            }
            case "ORDER_DECLINE":
            case "ORDER_RELEASE": {
                Map<String, String> o = DispatchData.find(orders, "ID", param(t, 1));
                if (o != null && o.get("car").equals(reg) && !o.get("status").equals("done")) {
                    o.put("status", "open");
                    o.put("car", "");
                }
                if (t[0].equals("ORDER_RELEASE")) s.send("ORDER_RELEASE", param(t, 1));
                break;
            }
            case "TDS_GET_ORDERS_DIGEST": {
                StringBuilder sb = new StringBuilder("<ORDERS>");
                for (Map<String, String> o : orders) if (o.get("status").equals("accepted") && o.get("car").equals(reg)) sb.append(orderXml(o, true));
                s.send("TDS_GET_ORDERS_DIGEST", DispatchData.b64(sb.append("</ORDERS>").toString()));
                break;
            }
            case "GETENNAKOT": {
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> o : orders) {
                    if (!o.get("status").equals("open") || !o.get("ENNAKKO").equals("1")) continue;
                    sb.append(String.join(";", o.get("TUNNISTE"), o.get("DUEDATE"), o.get("kiertoon"), o.get("ALUE"),
                            o.get("SELITE"), o.get("CUSTOMERCOUNT"), o.get("TOKENS"), o.get("OSOITE"))).append('\n');
                }
                if (sb.length() == 0) s.send("ENNAKOT");
                else s.send("ENNAKOT", DispatchData.b64(sb.toString()));
                break;
            }
            case "GET_STATUS_BULLETINS": {
                StringBuilder sb = new StringBuilder("<Bulletins>");
                String now = LocalDateTime.now().format(SQL);
                for (Map<String, String> b : data.bulletins) {
                    if (b.get("start_time").compareTo(now) > 0 || b.get("expire_time").compareTo(now) < 0) continue;
                    sb.append("<Bulletin>");
                    for (String k : Arrays.asList("id", "message", "start_time", "expire_time")) DispatchData.tag(sb, k, b.get(k));
                    sb.append("</Bulletin>");
                }
                s.send("BULLETINS", DispatchData.b64(sb.append("</Bulletins>").toString()));
                break;
            }
            case "GET_FEETABLE_VALID": {
                StringBuilder sb = new StringBuilder("<FeeTable>");
                for (String group : Arrays.asList("Fees", "InitialFees", "Extras")) {
                    sb.append('<').append(group).append('>');
                    for (Map<String, String> f : data.fees) {
                        if (!f.get("group").equals(group)) continue;
                        sb.append('<').append(group, 0, group.length() - 1);
                        for (String k : Arrays.asList("id", "price", "label", "hide")) sb.append(' ').append(k).append("=\"").append(DispatchData.esc(f.get(k))).append('"');
                        sb.append("/>");
                    }
                    sb.append("</").append(group).append('>');
                }
                s.send("FEETABLE", DispatchData.b64(sb.append("</FeeTable>").toString()));
                break;
            }
            case "GETLOCATIONS_NODTD":
                if (data.locationsVersion.compareTo(param(t, 1)) > 0) s.send("LOCATIONS", DispatchData.b64(DispatchData.gzip(data.locations)));
                break;
            case "GET_APP_VERSION_UPDATE": {
                Map<String, String> newest = null; // only the newest newer version of the channel
                for (Map<String, String> v : data.versions) {
                    int code = Integer.parseInt(v.get("versionCode"));
                    if (v.get("channel").equals(param(t, 2)) && code > Integer.parseInt(param(t, 1))
                            && (newest == null || code > Integer.parseInt(newest.get("versionCode"))))
                        newest = v;
                }
                if (newest != null) s.send("APP_VERSION_UPDATE", newest.get("versionCode"), newest.get("url"));
                break;
            }
            case "A_SQLiteUpdateRequest": {
                // The app replaces all its route lists with the answer, so it always gets all of the car's.
                StringBuilder sb = new StringBuilder();
                List<Map<String, String>> res = new ArrayList<>();
                for (Map<String, String> r : table(RES)) if (r.get("reservations_car_id").equalsIgnoreCase(reg)) res.add(r);
                DispatchData.csvTable(sb, RES, res);
                DispatchData.csvTable(sb, POINTS, points(res));
                DispatchData.csvTable(sb, COMPANIES, table(COMPANIES));
                s.send("A_SQLiteUpdateRequest", DispatchData.b64(DispatchData.gzip(sb.toString().getBytes(StandardCharsets.UTF_8))));
                break;
            }
            case "A_SQLiteChangeUpdateRequest": {
                Map<String, String> r = DispatchData.find(table(RES), "reservations_export_system_id", param(t, 1));
                if (r == null) break;
                StringBuilder sb = new StringBuilder();
                DispatchData.csvTable(sb, RES, List.of(r));
                DispatchData.csvTable(sb, POINTS, points(List.of(r)));
                s.send("A_SQLiteChangeUpdate", param(t, 1), DispatchData.b64(DispatchData.gzip(sb.toString().getBytes(StandardCharsets.UTF_8))));
                break;
            }
            case "GETA":
                acct(s, t);
                break;
            case "GETLATESTRAVELS":
            case "GETLATESTRECEIPTS":
                latest(s, t);
                break;
            case "GETRECEIPT2": {
                // RECEIPT price travelId for a receipt of this pay method, e.g. "12/7" paid "kateinen".
                for (Qsend q : qsends.values()) {
                    if (q.is("payment_") && (q.carId + "/" + q.id).equals(param(t, 1)) && payMethod(q).equalsIgnoreCase(param(t, 2))) {
                        s.send("RECEIPT", String.format(Locale.US, "%.2f", paid(q)), q.field("travel_id", ""));
                        return;
                    }
                }
                s.send("RECEIPT", "NOTFOUND");
                break;
            }
            case "GetPolttoaineInfo": {
                StringBuilder sb = new StringBuilder();
                if (!s.driver.get("pin").equals(param(t, 1))) sb.append("Väärä PIN-koodi");
                else {
                    double total = 0;
                    for (Map<String, String> f : data.fuel) {
                        if (!f.get("reg").equalsIgnoreCase(reg)) continue;
                        if (sb.length() == 0) sb.append("Polttoainekortti ").append(f.get("card")).append('\n');
                        sb.append(f.get("time")).append("  ").append(f.get("litres")).append(" l  ").append(f.get("euros")).append(" €  ").append(f.get("place")).append('\n');
                        total += Double.parseDouble(f.get("euros"));
                    }
                    if (sb.length() == 0) sb.append("Autolla ").append(reg).append(" ei ole polttoainekorttia");
                    else sb.append(String.format(Locale.US, "Yhteensä %.2f €", total));
                }
                s.send("PolttoaineInfo", DispatchData.b64(sb.toString()));
                break;
            }
            case "VCARD": {
                Map<String, String> c = DispatchData.find(data.vcards, "CardNo", param(t, 1));
                boolean valid = c != null && c.get("Expires").compareTo(LocalDate.now().toString()) >= 0 && !c.get("CardUses").equals("0");
                StringBuilder sb = new StringBuilder("<VCard>");
                DispatchData.tag(sb, "Valid", valid ? "1" : "0");
                if (valid) for (Map.Entry<String, String> e : c.entrySet()) if (!e.getKey().equals("CardNo")) DispatchData.tag(sb, e.getKey(), e.getValue());
                s.send("VCARD_RESULT", DispatchData.b64(sb.append("</VCard>").toString()));
                break;
            }
            case "MTLK": {
                // MTLK senderYID n target... text: each target that is logged in gets it as TALK from
                // the sender, the sender's own id included.
                int n = Integer.parseInt(param(t, 2));
                List<String> targets = new ArrayList<>(Arrays.asList(t).subList(3, 3 + n));
                String text = DispatchData.unb64(param(t, 3 + n));
                talks.add(new Talk(s.driver.get("shortUserId"), targets, text));
                for (Session o : sessions) {
                    if (o.driver != null && targets.contains(o.driver.get("shortUserId")))
                        o.send("TALK", "1", s.driver.get("shortUserId"), DispatchData.b64(s.driver.get("name") + "\n" + text));
                }
                break;
            }
            case "CHCONF_RESULT":
                chconfResults.add(DispatchData.unb64(param(t, 1)));
                break;
            case "CHCONF_RESULT_DEFLATE": {
                Inflater inf = new Inflater();
                inf.setInput(Base64.getDecoder().decode(param(t, 1)));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                while (!inf.finished()) bos.write(b, 0, inf.inflate(b));
                chconfResults.add(bos.toString(StandardCharsets.UTF_8));
                break;
            }
            default:
                // PONG, IPOSG, VALUES, setAccepting02Taksi, SQLiteChangeUpdateRequestAck, ... need no
                // answer; they are kept in received().
        }
    }

    /** Keeps the event and applies what it tells: order and route list states. */
    private void qsend(Session s, String payload, String file) {
        Qsend q = new Qsend(s, file, payload);
        String sub = "", body = payload;
        int nl = payload.indexOf('\n');
        if (!payload.trim().startsWith("<") && nl > 0) {
            sub = payload.substring(0, nl);
            body = payload.substring(nl + 1).trim();
            if (!body.startsWith("<")) body = DispatchData.unb64(body); // RoutePointStateInfo2 carries base64 XML
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (int i = 0; i < root.getAttributes().getLength(); i++) q.fields.put(root.getAttributes().item(i).getNodeName(), root.getAttributes().item(i).getNodeValue());
            NodeList all = root.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                if (e.getElementsByTagName("*").getLength() == 0) q.fields.putIfAbsent(e.getTagName(), e.getTextContent());
            }
        } catch (Exception e) {
            System.out.println("QSEND " + file + ": no XML");
        }
        if (!file.equals("wp.xml")) {
            qsends.put(q.carId + ":" + file, q);
            System.out.println(q.carReg + " > QSEND " + file + " " + sub);
        }
        switch (sub) {
            case "SEND_OrderStateInfo": {
                Map<String, String> o = DispatchData.find(orders, "ID", q.field("order_id", ""));
                if (o == null) break;
                String st = q.field("status", "");
                o.put("STATE", st);
                if (st.equals("6") || st.equals("9") || st.equals("11")) o.put("status", "done");
                break;
            }
            case "SEND_ReservationStateInfo":
            case "SEND_ReservationUpdate": {
                Map<String, String> r = DispatchData.find(table(RES), "reservations_export_system_id", q.field("export_system_id", ""));
                if (r != null) r.put("reservations_state", q.field("status", ""));
                break;
            }
            case "RoutePointStateInfo2": {
                Map<String, String> rp = DispatchData.find(table(POINTS), "routepoints_id", q.field("routepoints_id", ""));
                if (rp != null) for (Map.Entry<String, String> e : q.fields.entrySet()) if (rp.containsKey(e.getKey()) && !e.getKey().equals("routepoints_id")) rp.put(e.getKey(), e.getValue());
                break;
            }
            case "RemoveUnfinishedTravel":
                qsends.values().removeIf(u -> u.is("travel_") && u.id.equals(q.field("generated_id", "")));
                break;
            default:
        }
    }

    /** GETA from to shortUserId PIN YID: the driver's shifts in the range, with their totals first. */
    private void acct(Session s, String[] t) {
        Map<String, String> driver = DispatchData.find(data.drivers, "shortUserId", param(t, 3));
        if (driver == null || !driver.get("pin").equals(param(t, 4))) {
            s.send("FAIL", "Väärä PIN-koodi");
            return;
        }
        String from = param(t, 1) + ":00", to = param(t, 2) + ":59";
        double[] total = new double[9];
        StringBuilder shiftsXml = new StringBuilder("<shifts>");
        for (Shift sh : shifts) {
            String start = sh.start.format(SQL);
            if (!sh.userId.equals(driver.get("userId")) || start.compareTo(from) < 0 || start.compareTo(to) > 0) continue;
            double[] v = new double[9]; // non-productive, productive, own km, cash, card, billing, prepaid, gross, net
            for (Qsend q : qsends.values()) {
                if (q.shift != sh) continue;
                if (q.is("travel_") && q.id.matches("\\d+")) v[1] += q.num("ajomatka");
                if (!q.is("payment_")) continue;
                double sum = paid(q);
                String m = payMethod(q).toLowerCase(Locale.ROOT);
                if (m.equals("kateinen")) v[3] += sum;
                else if (m.equals("korttimaksu")) v[4] += sum;
                else if (m.startsWith("laskutus") || m.equals("svea")) v[5] += sum;
                else if (m.equals("ennakkomaksu")) v[6] += sum;
                v[7] += sum;
                v[8] += sum / (1 + q.num("alv") / 100);
            }
            if (sh.end != null) v[0] = Math.max(0, sh.endKm - sh.startKm - v[1]);
            shiftsXml.append("<shift>");
            DispatchData.tag(shiftsXml, "shiftStart", start);
            DispatchData.tag(shiftsXml, "shiftEnd", sh.end != null ? sh.end.format(SQL) : "1900-01-01 00:00:00");
            DispatchData.tag(shiftsXml, "shiftDuration", String.format(Locale.US, "%.2f", sh.end != null ? java.time.Duration.between(sh.start, sh.end).toSeconds() / 60.0 : 0)); // minutes
            shiftsXml.append("<driverShiftBreaks/>");
            totals(shiftsXml, v);
            shiftsXml.append("</shift>");
            for (int i = 0; i < v.length; i++) total[i] += v[i];
        }
        StringBuilder sb = new StringBuilder("<ACCT>");
        DispatchData.tag(sb, "kuljettaja_nimi", driver.get("name"));
        sb.append("<total>");
        totals(sb, total);
        s.send("ACCT", DispatchData.b64(sb.append("</total>").append(shiftsXml).append("</shifts></ACCT>").toString()));
    }

    private static void totals(StringBuilder sb, double[] v) {
        String[] names = {"tuottamattomat", "tuottavat", "omaajo", "kateiset", "korttimaksut", "laskutukset", "ennakkomaksut", "brutto", "netto"};
        for (int i = 0; i < names.length; i++) DispatchData.tag(sb, names[i], String.format(Locale.US, i < 3 ? "%.1f" : "%.2f", v[i]));
    }

    /** GETLATESTRAVELS / GETLATESTRECEIPTS carId userId PIN: the newest 20 of what the car sent for the user. */
    private void latest(Session s, String[] t) {
        Map<String, String> driver = DispatchData.find(data.drivers, "userId", param(t, 2));
        if (driver == null || !driver.get("pin").equals(param(t, 3))) {
            s.send("FAIL", "Väärä PIN-koodi");
            return;
        }
        boolean travels = t[0].equals("GETLATESTRAVELS");
        List<Qsend> list = new ArrayList<>();
        for (Qsend q : qsends.values()) {
            if (q.carId.equals(param(t, 1)) && q.userId.equals(param(t, 2)) && (travels ? q.is("travel_") && q.id.matches("\\d+") : q.is("payment_")))
                list.add(0, q);
        }
        StringBuilder sb = new StringBuilder(travels ? "<LatestTravels>" : "<LatestReceipts>");
        for (Qsend q : list.subList(0, Math.min(20, list.size()))) {
            if (travels) {
                String travelId = q.field("travel_id", q.carId + "/" + q.id);
                Map<String, String> o = DispatchData.find(orders, "ID", q.field("order_id", ""));
                double sum = 0;
                for (Qsend pay : qsends.values()) if (pay.is("payment_") && pay.field("travel_id", "").equals(travelId)) sum += paid(pay);
                sb.append("<Travel>");
                DispatchData.tag(sb, "travel_id", travelId);
                DispatchData.tag(sb, "lahtoaika", q.field("lahtoaika", q.time.format(SQL)));
                DispatchData.tag(sb, "saapumisaika", q.field("saapumisaika", q.time.format(SQL)));
                DispatchData.tag(sb, "duedate", o != null ? o.get("DUEDATE") : q.field("lahtoaika", q.time.format(SQL)));
                DispatchData.tag(sb, "ajomatka", String.format(Locale.US, "%.1f", q.num("ajomatka")));
                DispatchData.tag(sb, "ajoneuvo", q.carReg);
                DispatchData.tag(sb, "tyyppi", q.field("tyyppi", ""));
                DispatchData.tag(sb, "cust_name", o != null ? o.get("CUST_NAME") : "");
                DispatchData.tag(sb, "osoite", o != null ? o.get("OSOITE") : "");
                DispatchData.tag(sb, "order_id", q.field("order_id", ""));
                DispatchData.tag(sb, "selite", o != null ? o.get("SELITE") : "");
                DispatchData.tag(sb, "summa", String.format(Locale.US, "%.2f", sum));
                DispatchData.tag(sb, "customercount", o != null ? o.get("CUSTOMERCOUNT") : "0");
                DispatchData.tag(sb, "cust_phone", o != null ? o.get("CUST_PHONE") : "");
                DispatchData.tag(sb, "tunniste", o != null ? o.get("TUNNISTE") : "");
                sb.append("</Travel>");
            } else {
                sb.append("<Receipt>");
                DispatchData.tag(sb, "kuitti_id", q.carId + "/" + q.id);
                DispatchData.tag(sb, "paivamaara", q.field("paivamaara", q.time.format(SQL)));
                DispatchData.tag(sb, "summa", String.format(Locale.US, "%.2f", paid(q)));
                DispatchData.tag(sb, "kuitti_teksti", q.field("kuitti_teksti", ""));
                DispatchData.tag(sb, "rekisterinumero", q.carReg);
                sb.append("</Receipt>");
            }
        }
        sb.append(travels ? "</LatestTravels>" : "</LatestReceipts>");
        s.send(travels ? "LatestTravels" : "LatestReceipts", DispatchData.b64(sb.toString()));
    }

    /** What a payment event paid: its summa is before the discount, alennus the discount share 0..1. */
    private static double paid(Qsend q) {
        return q.num("summa") * (1 - q.num("alennus"));
    }

    /** The pay method of a payment event without the "oma " (own) prefix. */
    private static String payMethod(Qsend q) {
        return q.field("maksutapa", "").replaceFirst("^oma ", "");
    }

    /** The order as the app reads it; the digest names DRIVER_INFO DRIVERS_INFO. */
    private static String orderXml(Map<String, String> o, boolean digest) {
        StringBuilder sb = new StringBuilder("<ORDER>");
        for (Map.Entry<String, String> e : o.entrySet()) {
            String k = e.getKey();
            if (!k.equals(k.toUpperCase(Locale.ROOT)) || (e.getValue().isEmpty() && OPTIONAL_ORDER_TAGS.contains(k))) continue;
            DispatchData.tag(sb, digest && k.equals("DRIVER_INFO") ? "DRIVERS_INFO" : k, e.getValue());
        }
        return sb.append("</ORDER>").toString();
    }

    private void stationJson(StringBuilder sb, String type, String name, List<String> queue) {
        Map<String, String> first = queue.isEmpty() ? null : DispatchData.find(data.cars, "reg", queue.get(0));
        String ft = first == null ? "" : String.format("%tH:%<tM", carState(queue.get(0)).since);
        sb.append("{\"type\":\"").append(type).append("\",\"desc\":\"").append(name.replace("\"", "\\\""))
                .append("\",\"cnt\":\"").append(queue.size()).append("\",\"ft\":\"").append(ft)
                .append("\",\"first\":\"").append(first == null ? "" : first.get("carId"))
                .append("\",\"firstTokens\":\"").append(first == null ? "" : first.get("tokens")).append("\"},");
    }

    /** The cars at a station (poi) or, with poi "0", in an area, in the order they came. */
    private List<String> queue(String poi, String area) {
        List<Map.Entry<String, CarState>> l = new ArrayList<>();
        for (Map.Entry<String, CarState> e : carStates.entrySet()) {
            CarState st = e.getValue();
            if (poi.equals("0") && area.equals("0")) continue;
            if (!poi.equals("0") ? st.poi.equals(poi) : st.poi.equals("0") && st.area.equals(area)) l.add(e);
        }
        l.sort((x, y) -> Long.compare(x.getValue().since, y.getValue().since));
        List<String> regs = new ArrayList<>();
        for (Map.Entry<String, CarState> e : l) regs.add(e.getKey());
        return regs;
    }

    private String locationName(CarState st) {
        if (!st.poi.equals("0")) return data.pois.getOrDefault(st.poi, st.poi);
        if (!st.area.equals("0")) return data.areas.getOrDefault(st.area, st.area);
        return "";
    }

    private CarState carState(String reg) {
        return carStates.computeIfAbsent(reg.toUpperCase(Locale.ROOT), k -> new CarState());
    }

    private List<Map<String, String>> table(String name) {
        return data.tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<Map<String, String>> points(List<Map<String, String>> reservations) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : reservations) {
            for (Map<String, String> p : table(POINTS)) if (p.get("reservations_export_system_id").equals(r.get("reservations_export_system_id"))) l.add(p);
        }
        return l;
    }

    /** The oldest live logged-in link of the car: pushes go there. */
    private Session session(String reg) {
        for (Session s : sessions) if (s.car != null && s.driver != null && s.car.get("reg").equalsIgnoreCase(reg)) return s;
        return null;
    }
}
