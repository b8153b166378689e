// Stand-in for the dispatch server that fi.dallatra.ape.comm.ApeComm talks to, which can't be had
// here: its data files (stubs/data) and the small text helpers its answers are built with.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data files, each read once at start. A .csv file is ';'-separated: '#' lines are comments, the
 * first other line names the columns, each further line is one row. routelists.csv holds several
 * tables, each starting with a "[table]" line (sent to the app in its own CSV form, see csvTable). A cell "now", "now+90" or "now-30" is the time of
 * loading plus those minutes (yyyy-MM-dd HH:mm:ss), so orders and route lists stay current.
 * locations.xml is sent to the app as it is.
 */
final class DispatchData {
    final List<Map<String, String>> cars, drivers, orders, fees, bulletins, messages, vcards, fuel, versions;
    final Map<String, List<Map<String, String>>> tables;
    final byte[] locations;
    final String locationsVersion;
    final Map<String, String> pois = new LinkedHashMap<>(), areas = new LinkedHashMap<>();

    DispatchData(File dir) throws Exception {
        cars = csv(new File(dir, "cars.csv"));
        drivers = csv(new File(dir, "drivers.csv"));
        orders = csv(new File(dir, "orders.csv"));
        fees = csv(new File(dir, "fees.csv"));
        bulletins = csv(new File(dir, "bulletins.csv"));
        messages = csv(new File(dir, "messages.csv"));
        vcards = csv(new File(dir, "vcards.csv"));
        fuel = csv(new File(dir, "fuel.csv"));
        versions = csv(new File(dir, "appversion.csv"));
        tables = tables(new File(dir, "routelists.csv"));
        File loc = new File(dir, "locations.xml");
        locations = Files.readAllBytes(loc.toPath());
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(loc).getDocumentElement();
        locationsVersion = root.getAttribute("version");
        NodeList l = root.getElementsByTagName("poi");
        for (int i = 0; i < l.getLength(); i++) pois.put(((Element) l.item(i)).getAttribute("id"), ((Element) l.item(i)).getAttribute("name"));
        l = root.getElementsByTagName("area");
        for (int i = 0; i < l.getLength(); i++) areas.put(((Element) l.item(i)).getAttribute("id"), ((Element) l.item(i)).getAttribute("name"));
    }

    static List<Map<String, String>> csv(File f) throws IOException {
        return tables(f).getOrDefault("", new ArrayList<>());
    }

    private static Map<String, List<Map<String, String>>> tables(File f) throws IOException {
        Map<String, List<Map<String, String>>> t = new LinkedHashMap<>();
        String table = "";
        String[] header = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                table = line.substring(1, line.indexOf(']'));
                header = null;
            } else if (header == null) {
                header = line.split(";", -1);
                t.put(table, new ArrayList<>());
            } else {
                String[] v = line.split(";", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    String cell = i < v.length ? v[i] : "";
                    if (cell.matches("now([+-]\\d+)?"))
                        cell = LocalDateTime.now().plusMinutes(cell.length() > 3 ? Long.parseLong(cell.substring(3)) : 0).format(DispatchServer.SQL);
                    row.put(header[i], cell);
                }
                t.get(table).add(row);
            }
        }
        return t;
    }

    /** The first row whose column equals the value, or null. */
    static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> r : rows) if (r.get(column).equalsIgnoreCase(value)) return r;
        return null;
    }

    /**
     * One table as the app's CSV import reads it: "#table;column;..." then the rows, ';'-separated,
     * a field holding ';', '"' or a line break quoted. Columns empty in every row are left out, so
     * the app's database defaults apply.
     */
    static void csvTable(StringBuilder sb, String name, List<Map<String, String>> rows) {
        if (rows.isEmpty()) return;
        List<String> cols = new ArrayList<>();
        for (String c : rows.get(0).keySet()) {
            for (Map<String, String> r : rows) {
                if (!r.get(c).isEmpty()) {
                    cols.add(c);
                    break;
                }
            }
        }
        sb.append('#').append(name).append(';').append(String.join(";", cols)).append('\n');
        for (Map<String, String> r : rows) {
            for (int i = 0; i < cols.size(); i++) {
                String v = r.get(cols.get(i));
                sb.append(i > 0 ? ";" : "").append(v.matches("(?s).*[;\"\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
            }
            sb.append('\n');
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void tag(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    static String b64(String s) {
        return b64(s.getBytes(StandardCharsets.UTF_8));
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static String unb64(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(b);
        }
        return bos.toByteArray();
    }
}
