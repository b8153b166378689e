package fi.dallatra.ape;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fi.dallatra.ape.util.ApeFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The local SQLite database: the driving-list reservations and their route points (refilled from
 * the server's CSV updates), locally completed reservations, billing customers and the address
 * coordinate cache.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ape.db";
    private static final int DATABASE_VERSION = 1;
    /** The "since" value that asks the server for everything (see ApeComm.getSQLiteUpdate). */
    private static final String NEVER_UPDATED = "2000-01-01 00:00:00";

    private static final String[] TABLES = {
            "vehicle_reservations", "vehicle_reservations_routepoints", "completed_reservations",
            "customer_companies2", "addresscache", "last_update"};

    private final Context context;
    private boolean created = false;
    private final Logger log = Logger.getLogger("DatabaseHandler");

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vehicle_reservations (" +
                "reservations_export_system_id TEXT PRIMARY KEY, " +
                "reservations_name TEXT DEFAULT '', " +
                "reservations_starttime TEXT DEFAULT '', " +
                "reservations_endtime TEXT DEFAULT '', " +
                "reservations_price REAL DEFAULT 0, " +
                "reservations_state INTEGER DEFAULT 0, " +
                "reservations_billing_allowed INTEGER DEFAULT 0, " +
                "reservations_type INTEGER DEFAULT 0, " +
                "reservations_car_id TEXT DEFAULT '', " +
                "reservations_data_extra1 TEXT DEFAULT '', " +
                "reservations_data_extra2 TEXT DEFAULT '', " +
                "reservations_data_extra3 TEXT DEFAULT '', " +
                "reservations_data_extra4 TEXT DEFAULT '', " +
                "apecomm TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE vehicle_reservations_routepoints (" +
                "routepoints_id TEXT NOT NULL, " +
                "reservations_export_system_id TEXT NOT NULL, " +
                "routepoints_order INTEGER DEFAULT 0, " +
                "routepoints_type INTEGER DEFAULT 0, " +
                "routepoints_export_id TEXT DEFAULT '', " +
                "routepoints_destination_export_id TEXT DEFAULT '', " +
                "routepoints_time TEXT DEFAULT '', " +
                "routepoints_cust_id TEXT DEFAULT '', " +
                "routepoints_customer_name TEXT DEFAULT '', " +
                "routepoints_customer_count TEXT DEFAULT '', " +
                "routepoints_street TEXT DEFAULT '', " +
                "routepoints_city TEXT DEFAULT '', " +
                "routepoints_lat TEXT DEFAULT '0', " +
                "routepoints_lon TEXT DEFAULT '0', " +
                "routepoints_info TEXT DEFAULT '', " +
                "routepoints_superinfo TEXT DEFAULT '', " +
                "routepoints_phone1 TEXT DEFAULT '', " +
                "routepoints_phone2 TEXT DEFAULT '', " +
                "routepoints_point_state TEXT DEFAULT '0', " +
                "routepoints_actual_time TEXT, " +
                "routepoints_actual_lat TEXT DEFAULT '0', " +
                "routepoints_actual_lon TEXT DEFAULT '0', " +
                "routepoints_actual_brief TEXT DEFAULT '', " +
                "routepoints_actual_starttime TEXT, " +
                "routepoints_actual_stoptime TEXT, " +
                "routepoints_error_message TEXT DEFAULT '', " +
                "apecomm TEXT DEFAULT '', " +
                "PRIMARY KEY (routepoints_id, reservations_export_system_id))");
        db.execSQL("CREATE TABLE completed_reservations (completed_export_system_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE customer_companies2 (" +
                "companies_id INTEGER NOT NULL, " +
                "companies_res_id TEXT NOT NULL, " +
                "companies_name TEXT DEFAULT '', " +
                "PRIMARY KEY (companies_id, companies_res_id))");
        db.execSQL("CREATE TABLE addresscache (" +
                "street TEXT NOT NULL, city TEXT NOT NULL, latitude TEXT, longitude TEXT, " +
                "flag TEXT, sent TEXT, timestamp TEXT, PRIMARY KEY (street, city))");
        db.execSQL("CREATE TABLE last_update (id INTEGER PRIMARY KEY, timestamp TEXT)");
        created = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void init() {
        getWritableDatabase();
    }

    /** The open database; it is opened again if finalCloseDatabase closed it. */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public void finalCloseDatabase() {
        close();
    }

    /**
     * Replaces a database that init() has just created with a prebuilt one, if the app ships one
     * as the asset DATABASE_NAME. An existing database is never overwritten.
     */
    public void copyDatabase() {
        if (!created) return;
        InputStream in;
        try {
            in = context.getAssets().open(DATABASE_NAME);
        } catch (IOException e) {
            return; // nothing to copy
        }
        close();
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        try (InputStream is = in; OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1)
                out.write(buffer, 0, n);
            log.info("Prebuilt database copied to " + dbFile);
        } catch (IOException e) {
            log.error("copyDatabase", e);
        }
        created = false;
    }

    /** Factory reset: every table is emptied. */
    public void emptyDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES)
            db.execSQL("DELETE FROM " + table);
    }

    /** When the last server update was imported, "yyyy-MM-dd HH:mm:ss"; "2000-01-01 00:00:00" if never. */
    public String getLastUpdateTimestamp() {
        try (Cursor c = getWritableDatabase().rawQuery("SELECT timestamp FROM last_update WHERE id=1", null)) {
            return c.moveToFirst() ? c.getString(0) : NEVER_UPDATED;
        }
    }

    public void setLastUpdateTimestamp() {
        getWritableDatabase().execSQL("REPLACE INTO last_update (id, timestamp) VALUES (1, ?)",
                new Object[]{ApeFormat.sqlDateTimeFormat().format(new Date())});
    }

    /**
     * Imports a server update. The text is ';'-separated; a field holding ';', '"' or a line break
     * is quoted with '"' and its '"' doubled. A line whose first field starts with '#' names a
     * table and its columns, and the lines after it are rows of that table:
     * <pre>
     * #vehicle_reservations;reservations_export_system_id;reservations_name;reservations_starttime;...
     * R100;Koulureitti 1;2024-05-31 07:30:00;...
     * #vehicle_reservations_routepoints;routepoints_id;reservations_export_system_id;routepoints_order;...
     * </pre>
     * Each row replaces the row with the same key. Only tables and columns of this database are
     * accepted. An empty field of a column without a default (e.g. an actual time not yet known) is
     * stored as NULL. Rows of tables with an apecomm column get commName there unless the row sets it.
     * All rows go in one transaction, so a faulty update changes nothing.
     *
     * @param singleReservation true for one reservation's update (A_SQLiteChangeUpdate), false for
     *                          the comm's full update; both are imported the same way
     */
    public void importCSV(Reader reader, boolean singleReservation, String commName) throws IOException {
        List<List<String>> records = parseCSV(reader);
        SQLiteDatabase db = getWritableDatabase();
        int rows = 0;
        db.beginTransaction();
        try {
            String sql = null;
            int columns = 0;
            List<String> cols = null;
            Map<String, Boolean> known = null;
            boolean addComm = false;
            for (List<String> rec : records) {
                if (rec.get(0).startsWith("#")) {
                    String table = rec.get(0).substring(1);
                    cols = new ArrayList<>(rec.subList(1, rec.size()));
                    known = columnsOf(db, table);
                    if (known.isEmpty() || cols.isEmpty() || !known.keySet().containsAll(cols))
                        throw new IOException("CSV: unknown table or column in " + rec);
                    columns = cols.size();
                    addComm = known.containsKey("apecomm") && !cols.contains("apecomm");
                    if (addComm) cols.add("apecomm");
                    sql = "INSERT OR REPLACE INTO " + table + " (" + String.join(",", cols) + ") VALUES ("
                            + String.join(",", Collections.nCopies(cols.size(), "?")) + ")";
                    continue;
                }
                if (sql == null || rec.size() != columns)
                    throw new IOException("CSV: row does not match its header: " + rec);
                List<Object> values = new ArrayList<>();
                for (int i = 0; i < rec.size(); i++)
                    values.add(rec.get(i).isEmpty() && !known.get(cols.get(i)) ? null : rec.get(i));
                if (addComm) values.add(commName);
                db.execSQL(sql, values.toArray());
                rows++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        log.info("CSV import (" + commName + (singleReservation ? ", one reservation" : "") + "): " + rows + " rows");
    }

    /** The columns of a table of this database, each with whether it has a default; empty if there is no such table. */
    private static Map<String, Boolean> columnsOf(SQLiteDatabase db, String table) {
        Map<String, Boolean> cols = new HashMap<>();
        try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            if (!t.moveToFirst()) return cols;
        }
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext())
                cols.put(c.getString(c.getColumnIndexOrThrow("name")), !c.isNull(c.getColumnIndexOrThrow("dflt_value")));
        }
        return cols;
    }

    /** Splits the text into records of fields; blank lines are skipped. */
    static List<List<String>> parseCSV(Reader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        List<List<String>> records = new ArrayList<>();
        List<String> rec = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int ch;
        while ((ch = reader.read()) != -1) {
            char c = (char) ch;
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                    continue;
                }
                reader.mark(1);
                int next = reader.read();
                if (next == '"') {
                    field.append('"');
                } else {
                    quoted = false;
                    if (next != -1) reader.reset();
                }
            } else if (c == '"' && field.length() == 0) {
                quoted = true;
            } else if (c == ';') {
                rec.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                rec.add(field.toString());
                field.setLength(0);
                if (rec.size() > 1 || !rec.get(0).isEmpty()) records.add(rec);
                rec = new ArrayList<>();
            } else if (c != '\r') {
                field.append(c);
            }
        }
        rec.add(field.toString());
        if (rec.size() > 1 || !rec.get(0).isEmpty()) records.add(rec);
        return records;
    }
}
