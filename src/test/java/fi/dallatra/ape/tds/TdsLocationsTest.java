/*
 * These tests load locations.xml into LocationsContainer and query it. Stations are matched by
 * distance within their radius, and the nearer station wins. Areas are matched by containment in
 * their polygon. A reload that fails to parse leaves the earlier data and version in place.
 */
package fi.dallatra.ape.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the locator of TDS tells the car's station and area from a position in locations.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class TdsLocationsTest {

    /**
     * Kaivopiha lies 0.001° of latitude, about 111 m, south of Rautatieasema on the same
     * longitude.
     */
    static final String LOCATIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<locations version=\"2024-05-01 12:00:00\">\n"
            + "  <poi id=\"12\" name=\"Rautatieasema\" lat=\"60.1710\" lon=\"24.9414\" radius=\"150\"/>\n"
            + "  <poi id=\"13\" name=\"Kaivopiha\" lat=\"60.1700\" lon=\"24.9414\" radius=\"150\"/>\n"
            // L-shaped: the corner lat > 60.170, lon > 24.950 is cut out
            + "  <area id=\"1\" name=\"Keskusta\"><point lat=\"60.160\" lon=\"24.920\"/><point lat=\"60.160\" lon=\"24.960\"/>"
            + "<point lat=\"60.170\" lon=\"24.960\"/><point lat=\"60.170\" lon=\"24.950\"/><point lat=\"60.175\" lon=\"24.950\"/>"
            + "<point lat=\"60.175\" lon=\"24.920\"/></area>\n"
            + "  <area id=\"2\" name=\"Kallio\"><point lat=\"60.175\" lon=\"24.930\"/><point lat=\"60.175\" lon=\"24.960\"/>"
            + "<point lat=\"60.190\" lon=\"24.960\"/><point lat=\"60.190\" lon=\"24.930\"/></area>\n"
            + "</locations>\n";

    @Test
    public void stationsByRadiusAreasByPolygon() throws Exception {
        LocationsContainer lc = new LocationsContainer();
        lc.loadLocationsXml(new ByteArrayInputStream(LOCATIONS.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, lc.getNumPOIs());
        assertEquals(2, lc.getNumAreas());

        // between the stations the nearer one wins
        Poi poi = lc.runPoiTest(new Coordinate(60.1703f, 24.9414f));
        // 60.1703 is 0.0003° (about 33 m) from Kaivopiha and 0.0007° (about 78 m) from
        // Rautatieasema, so both are within 150 m and the nearer one is returned.
        assertEquals(13, poi.id);
        // resultRange is in kilometres: 33 m gives 0.033.
        assertEquals(0.033, poi.resultRange, 0.003);
        // radius 150 m: 140 m is in, 160 m is out
        assertEquals(12, lc.runPoiTest(new Coordinate(60.17226f, 24.9414f)).id);
        // 60.17244 is 0.00144° (about 160 m) from Rautatieasema, just outside its radius.
        assertNull(lc.runPoiTest(new Coordinate(60.17244f, 24.9414f)));

        // This point is in Keskusta's western part, below 60.175.
        assertEquals(1, lc.runAreaTest(new Coordinate(60.172f, 24.930f)).getId());
        // the cut-out corner of Keskusta
        assertNull(lc.runAreaTest(new Coordinate(60.172f, 24.955f)));
        // This point falls inside Kallio's rectangle, 60.175–60.190 by 24.930–24.960.
        assertEquals(2, lc.runAreaTest(new Coordinate(60.180f, 24.955f)).getId());

        // a broken update keeps what was loaded
        try {
            // The truncated document makes parsing fail, and the catch ignores the error.
            lc.loadLocationsXml(new ByteArrayInputStream("<locations version=\"x\"><poi id=\"1\"".getBytes(StandardCharsets.UTF_8)));
        } catch (Exception expected) {
        }
        // Both the counts and the version string still come from the first load.
        assertEquals(2, lc.getNumPOIs());
        assertEquals("2024-05-01 12:00:00", lc.getVersionString());
    }
}
