package fi.dallatra.ape.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.DatabaseHandler;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A route list imported from the server's CSV comes back as CustomerListActivity works it:
 * in route order, pickups grouped by place and time, each pickup knowing its destination; an actual
 * time not yet known (empty in the CSV or not sent) is null, as CustomerListActivity stores it back.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

    @Test
    public void routePointsInOrderWithGroupsAndDestinations() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        AppGlobals.Database = new DatabaseHandler(ctx);
        AppGlobals.Database.init();
        // rows out of route order; A and B are picked up together and go to school C
        AppGlobals.Database.importCSV(new StringReader(
                "#vehicle_reservations_routepoints;routepoints_id;reservations_export_system_id;routepoints_order;routepoints_type;"
                        + "routepoints_export_id;routepoints_destination_export_id;routepoints_time;routepoints_customer_name;"
                        + "routepoints_street;routepoints_city;routepoints_lat;routepoints_lon;routepoints_actual_starttime\n"
                        + "103;R1;3;1;E3;;2024-05-02 08:30:00;Koulu;Koulutie 1;Tampere;61.50;23.76;2024-05-02 08:31:00\n"
                        + "101;R1;1;0;E1;E3;2024-05-02 08:10:00;Aino;Kotikatu 5;Tampere;61.40;23.70;\n"
                        + "102;R1;2;0;E2;E3;2024-05-02 08:10:00;Eero;Kotikatu 5;Tampere;61.40;23.70;\n"
                        + "#addresscache;street;city;latitude;longitude\n"
                        + "Kotikatu 5;Tampere;61.4981;23.7610\n"), false, "apecomm0");

        Reservation r = new Reservation();
        r.exportSystemId = "R1";
        r.loadCursor(null);

        assertEquals(3, r.routePoints.size());
        RoutePoint a = r.routePoints.get(0), b = r.routePoints.get(1), c = r.routePoints.get(2);
        assertEquals(Arrays.asList("101", "102", "103"), Arrays.asList(a.id, b.id, c.id));
        assertEquals(Arrays.asList(0, 1), a.samePointIds);
        assertEquals(Arrays.asList(1, 0), b.samePointIds);
        assertEquals(2, a.pointCount);
        assertEquals(2, c.pointCount);
        assertEquals(2, a.destinationPosition);
        assertEquals("Koulu", a.destination);
        assertEquals("2024-05-02 08:30:00", a.destinationTime);
        // a cached address wins over the point's own coordinates
        assertEquals("61.4981", a.lat);
        assertEquals("61.50", c.lat);
        assertEquals("2024-05-02 08:31:00", c.actualStartTime);
        assertNull(a.actualStartTime);
        assertNull(a.actualStopTime);
        assertEquals("", c.destinationExportId);
    }
}
