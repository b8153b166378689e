/*
 * Holds one vehicle reservation from the local SQLite database, together with its ordered route
 * points. loadCursor copies the reservation row from a cursor and reads the route points for
 * exportSystemId from vehicle_reservations_routepoints, joined with addresscache. It looks up each
 * point's destination row, then links start points to their destinations and counts points that
 * coincide. setState writes a new state to vehicle_reservations by exportSystemId, so that field
 * must be set before it is called.
 */
package fi.dallatra.ape.tds;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import fi.dallatra.ape.AppGlobals;

import java.io.Serializable;
import java.util.ArrayList;

import org.openapitools.client.model.MunicipalCardNumber;

public class Reservation implements Serializable {

    public static final int AH_NEW_FEETABLE = 1;
    public static final String AH_NEW_FEETABLE_SUFFIX = "_uusi";
    public static final int LIMO_E_HOURLY = 21;
    public static final int LIMO_E_P2P = 20;
    public static final int LIMO_S_HOURLY = 23;
    public static final int LIMO_S_P2P = 22;
    public static final int LIMO_VITO_HOURLY = 25;
    public static final int LIMO_VITO_P2P = 24;

    public String exportSystemId;
    public String sent;
    public String id;
    public boolean isReservationType = false;
    public boolean listType;
    public String state;
    public String area;
    public String name;
    public float contractPrice;
    public String dueDate;
    public String selite;
    public String dataExtra1;
    public String dataExtra2;
    public String dataExtra3;
    public String dataExtra4;
    public float discount;
    public String startLat = "0";
    public String startLon = "0";
    public String endLat = "0";
    public String endLon = "0";
    public ArrayList<ArrayList<RoutePoint>> groupedRoutePoints;
    /**
     * Starts empty so that loadCursor can tell no address has been taken yet; the first route
     * point read fills it with its street.
     */
    public String address = "";
    public String info = "";
    public String startTime;
    public String endTime;
    public boolean ruokakuljetus = false;
    public boolean limoHourly;
    public int extraFlags = 0;
    public float companyDiscount = 0;
    public int vip = 0;
    public int vat_type = 3;
    public boolean preOrder;
    public MunicipalCardNumber municipalCardNumber;
    public double limoDriversPrice;
    public boolean limoDrive = false;
    public double limoReservedKm = 0;
    public double limoReservedHours = 0;
    public boolean limoExtraParReceived = false;
    public int feetableTag = 0;

    public String customerId;
    public String customerName;
    public String customerCount;
    public String customerPhone;

    public String driver_info = "";

    /**
     * Replaced by a new list on every loadCursor call and filled in routepoints_order order.
     */
    public ArrayList<RoutePoint> routePoints;
    public ArrayList<RoutePoint> originalRoutePoints;
    public boolean billing;

    public String infoEnd;
    public String infoStart;

    public String actualKms;
    public ArrayList<String> tokens = new ArrayList<>();

    // Apecommiin liittyviä kenttiä
    public String apecomm;

    /**
     * Lataa tilauksen tiedot cursorista ja sen reittipisteet tietokannasta
     *
     * @param c tietokannan cursori
     */
    public void loadCursor(Cursor c) {
        // The database is fetched before the cursor check because the route point query runs even
        // when c is null.
        SQLiteDatabase db = AppGlobals.Database.getDatabase();

        routePoints = new ArrayList<>();

        // With a null cursor the reservation fields keep their current values, and only the route
        // points are reloaded, using the exportSystemId already held.
        if (c != null) {
            isReservationType = true;
            // id, area and name are all read from the same reservations_name column.
            id = c.getString(c.getColumnIndex("reservations_name"));
            exportSystemId = c.getString(c.getColumnIndex("reservations_export_system_id"));
            Log.d("Reservation", "LoadReservation from cursor: " + exportSystemId);
            dueDate = c.getString(c.getColumnIndex("reservations_starttime"));
            area = c.getString(c.getColumnIndex("reservations_name"));
            contractPrice = c.getFloat(c.getColumnIndex("reservations_price"));
            state = c.getString(c.getColumnIndex("reservations_state"));
            // Any nonzero stored value counts as allowed; for example, 2 gives true as well as 1.
            billing = c.getInt(c.getColumnIndex("reservations_billing_allowed")) != 0; // testi onko 1 vai 0
            listType = true;
            // discount is not stored in the row, so each load resets it to 0.
            discount = 0;
            dataExtra1 = c.getString(c.getColumnIndex("reservations_data_extra1"));
            dataExtra2 = c.getString(c.getColumnIndex("reservations_data_extra2"));
            dataExtra3 = c.getString(c.getColumnIndex("reservations_data_extra3"));
            dataExtra4 = c.getString(c.getColumnIndex("reservations_data_extra4"));
            endTime = c.getString(c.getColumnIndex("reservations_endtime"));
            name = c.getString(c.getColumnIndex("reservations_name"));
            apecomm = c.getString(c.getColumnIndex("apecomm"));
        }

        // Repoint cursor
        Cursor cp = db.rawQuery("SELECT * FROM vehicle_reservations_routepoints rp LEFT JOIN addresscache ac " +
                "ON rp.routepoints_street=ac.street AND rp.routepoints_city=ac.city " +
                "WHERE rp.reservations_export_system_id=? " +
                "ORDER BY rp.routepoints_order ASC", new String[]{String.valueOf(exportSystemId)});
        // On an empty result isAfterLast is already true, so the loop body never runs and
        // routePoints stays empty.
        cp.moveToFirst();

        while (!cp.isAfterLast()) {
            RoutePoint rp = new RoutePoint();
            rp.id = cp.getString(cp.getColumnIndex("routepoints_id"));
            rp.time = cp.getString(cp.getColumnIndex("routepoints_time"));
            rp.actualTime = cp.getString(cp.getColumnIndex("routepoints_actual_time"));
            rp.actualStartTime = cp.getString(cp.getColumnIndex("routepoints_actual_starttime"));
            rp.actualStopTime = cp.getString(cp.getColumnIndex("routepoints_actual_stoptime"));
            rp.actualBrief = cp.getString(cp.getColumnIndex("routepoints_actual_brief"));
            rp.customerId = cp.getString(cp.getColumnIndex("routepoints_cust_id"));
            rp.customerName = cp.getString(cp.getColumnIndex("routepoints_customer_name"));

            rp.street = cp.getString(cp.getColumnIndex("routepoints_street"));
            rp.city = cp.getString(cp.getColumnIndex("routepoints_city"));
            rp.info = cp.getString(cp.getColumnIndex("routepoints_info"));
            rp.phone = cp.getString(cp.getColumnIndex("routepoints_phone1"));
            rp.phone2 = cp.getString(cp.getColumnIndex("routepoints_phone2"));
            // Osoitevälimuistin koordinaatteja käytetään, jos ne löytyvät, muuten reittipisteen omia.
            if (cp.getString(cp.getColumnIndex("street")) == null || cp.getString(cp.getColumnIndex("city")) == null ||
                    Float.valueOf(cp.getString(cp.getColumnIndex("latitude"))) == 0 || Float.valueOf(cp.getString(cp.getColumnIndex("longitude"))) == 0) {
                // The cached coordinates are used only when the join matched both street and city
                // and both cached values are nonzero. For example, a cached latitude of 0 falls
                // back to the route point's own lat and lon.
                rp.lat = cp.getString(cp.getColumnIndex("routepoints_lat"));
                rp.lon = cp.getString(cp.getColumnIndex("routepoints_lon"));
            } else {
                rp.lat = cp.getString(cp.getColumnIndex("latitude"));
                rp.lon = cp.getString(cp.getColumnIndex("longitude"));
            }

            rp.actualLat = cp.getString(cp.getColumnIndex("routepoints_actual_lat"));
            rp.actualLon = cp.getString(cp.getColumnIndex("routepoints_actual_lon"));
            rp.pointState = cp.getString(cp.getColumnIndex("routepoints_point_state"));
            rp.destinationExportId = cp.getString(cp.getColumnIndex("routepoints_destination_export_id"));
            rp.errorMessage = cp.getString(cp.getColumnIndex("routepoints_error_message"));
            rp.routePointType = cp.getInt(cp.getColumnIndex("routepoints_type"));
            rp.exportId = cp.getString(cp.getColumnIndex("routepoints_export_id"));
            rp.superInfo = cp.getString(cp.getColumnIndex("routepoints_superinfo"));

            // These fields are not stored in the table, so each freshly read point starts
            // unchanged, at distance 0, outside any POI.
            rp.changed = false;
            rp.distanceTo = 0;
            rp.inPOI = false;

            // Both fields are overwritten for each point, so after the loop they hold the values
            // of the last route point in order.
            customerPhone = cp.getString(cp.getColumnIndex("routepoints_phone1"));
            customerCount = cp.getString(cp.getColumnIndex("routepoints_customer_count"));

            Log.d("Reservation", " * routepoint " + rp.id + " read");

            // Haetaan kohdepisteen tiedot
            if (!rp.destinationExportId.isEmpty()) {
                // Only points with a nonempty destinationExportId look up their destination row.
                // If no row matches, moveToFirst fails and the getString call throws. The
                // exception is logged and the destination fields stay unset, and finally still
                // closes the cursor.
                Cursor vrc = null;
                try {
                    vrc = db.rawQuery("SELECT * FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=? AND routepoints_export_id=?",
                            new String[]{String.valueOf(exportSystemId), rp.destinationExportId});
                    vrc.moveToFirst();
                    rp.destination = vrc.getString(vrc.getColumnIndex("routepoints_customer_name"));
                    rp.destinationPhone = vrc.getString(vrc.getColumnIndex("routepoints_phone1"));
                    rp.destinationTime = vrc.getString(vrc.getColumnIndex("routepoints_time"));
                } catch (Exception e) {
                    Log.e("Reservation.java", "Virhe listassa: " + e.getMessage());
                } finally {
                    if (vrc != null) vrc.close();
                }

            }
            routePoints.add(rp);

            // Asetetaan listaa varten yksi osoite.
            if (address.equals("")) address = rp.street;

            cp.moveToNext();
        }
        cp.close();


        // Määrittää samat routepointit.

        for (int i = 0; i < routePoints.size(); i++) {

            // Etsitään samoja pisteitä jos aloitus piste
            if (!routePoints.get(i).destinationExportId.isEmpty() && routePoints.get(i).destinationExportId != null) {

                // A point with a destination starts its own samePointIds with its index i and
                // counts itself in pointCount.
                routePoints.get(i).samePointIds = new ArrayList<>();
                routePoints.get(i).samePointIds.add(i);
                routePoints.get(i).pointCount++;

                for (int k = 0; k < routePoints.size(); k++) {

                    //samojen aikojen kohdalla
                    if (routePoints.get(i).street.equals(routePoints.get(k).street) &&
                            routePoints.get(i).city.equals(routePoints.get(k).city) &&
                            routePoints.get(i).time.equals(routePoints.get(k).time) &&
                            routePoints.get(i).routePointType == routePoints.get(k).routePointType && i != k && !TextUtils.equals(routePoints.get(i).id, routePoints.get(k).id)) {

                        // Another point with the same street, city, time and type, but a different
                        // index and id, is grouped with i. For example, points 0 and 2 at the same
                        // stop and time give samePointIds [0, 2], and pointCount rises by 2 for
                        // point 0.
                        routePoints.get(i).samePointIds.add(k);
                        routePoints.get(i).pointCount++;

                    }

                    // ensimmäinen kohdepiste tämän pisteen jälkeen
                    if (routePoints.get(i).destinationExportId.equals(routePoints.get(k).exportId) && routePoints.get(i).destinationPosition == -1 && i < k) {
                        // -1 marks an unset position, so only the first matching exportId after i
                        // is kept, even if more follow.
                        routePoints.get(i).destinationPosition = k;
                    }
                }

                // muuten haetaan kohdepistettä lopusta alkaen
                if (routePoints.get(i).destinationPosition == -1) {
                    // If no match lies after i, the search runs from the end and takes the last
                    // match, which may come before i. For example, point 3 whose destination
                    // exists only at index 1 gets position 1.
                    for (int j = (routePoints.size() - 1); j >= 0; j--) {
                        if (routePoints.get(i).destinationExportId.equals(routePoints.get(j).exportId)) {
                            routePoints.get(i).destinationPosition = j;
                            break;
                        }
                    }
                }
            } else   // Lasketaan, montako pistettä viittaa tähän pisteeseen.
                for (int k = 0; k < routePoints.size(); k++) {
                    // A point without a destination counts every point whose destinationExportId
                    // equals its exportId; two start points leading to it add 2.
                    if (routePoints.get(k).destinationExportId.equals(routePoints.get(i).exportId)) {
                        routePoints.get(i).pointCount++;
                    }
                }
        }
    }

    /**
     * Writes only the database row: the state field of this object is left unchanged, so callers
     * that read state afterwards see the old value.
     */
    public void setState(String state) {
        Log.d("Reservation", "Resv " + exportSystemId + " state update to " + state);
        AppGlobals.Database.getDatabase().execSQL("UPDATE vehicle_reservations SET reservations_state=? WHERE reservations_export_system_id=?",
                new Object[]{String.valueOf(state), String.valueOf(this.exportSystemId)});
    }
}
