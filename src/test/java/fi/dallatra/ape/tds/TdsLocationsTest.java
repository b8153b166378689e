package fi.dallatra.ape.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.ApeCommCertificates;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.comm.ApeComm;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C1: the locator of TDS finds the station and area of the car from the stored locations.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class TdsLocationsTest {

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

    private TDS tds;

    @After
    public void tearDown() {
        if (tds != null) tds.stop();
        AppGlobals.Comm.clear();
    }

    @Test
    public void locatorOffersStationAndFollowsArea() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // as ApeComm stores the server's LOCATIONS
        try (OutputStream out = ctx.openFileOutput(TDS.LOCATIONS_XML_FILE, Context.MODE_PRIVATE)) {
            out.write(LOCATIONS.getBytes(StandardCharsets.UTF_8));
        }
        ApeComm comm = new ApeComm("127.0.0.1", 6662, new ApeCommCertificates(ctx), 1, ctx, "apecomm0");
        AppGlobals.Comm.put("apecomm0", comm);

        final Poi[] offered = new Poi[1];
        final CountDownLatch stationOffered = new CountDownLatch(1);
        tds = new TDS(ctx, comm);
        tds.setTdsEventHandler(new ITdsHandler() {
            public void tds_handleOrderAccept(String orderXml) { }
            public void tds_handleEnterStation(Poi poi) {
                offered[0] = poi;
                stationOffered.countDown();
            }
            public void tds_handleLeaveStation() { }
            public void tds_updateViews() { }
        });
        // 45 m from Rautatieasema, 155 m from Kaivopiha, in Keskusta
        ApeLocationService.latitude = 60.1714f;
        ApeLocationService.longitude = 24.9414f;
        tds.start();
        assertTrue(tds.isLocationsReady());
        assertEquals("2024-05-01 12:00:00", tds.getLocationsVersion());
        tds.setAcceptingOrders(true);

        assertTrue(stationOffered.await(15, TimeUnit.SECONDS));
        assertEquals(12, offered[0].id);
        tds.setEnterStation(offered[0]);
        assertTrue(tds.getCurrentLocationName(), tds.getCurrentLocationName().startsWith("Rautatieasema ("));

        // drive off to Kallio: the station is left and the new area taken
        ApeLocationService.latitude = 60.182f;
        ApeLocationService.longitude = 24.945f;
        long end = System.currentTimeMillis() + 15000;
        while (!tds.getCurrentLocationName().equals("Kallio") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("Kallio", tds.getCurrentLocationName());
    }

    @Test
    public void stationsByRadiusAreasByPolygon() throws Exception {
        LocationsContainer lc = new LocationsContainer();
        lc.loadLocationsXml(new ByteArrayInputStream(LOCATIONS.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, lc.getNumPOIs());
        assertEquals(2, lc.getNumAreas());

        // between the stations the nearer one wins
        Poi poi = lc.runPoiTest(new Coordinate(60.1703f, 24.9414f));
        assertEquals(13, poi.id);
        assertEquals(0.033, poi.resultRange, 0.003);
        // radius 150 m: 140 m is in, 160 m is out
        assertEquals(12, lc.runPoiTest(new Coordinate(60.17226f, 24.9414f)).id);
        assertNull(lc.runPoiTest(new Coordinate(60.17244f, 24.9414f)));

        assertEquals(1, lc.runAreaTest(new Coordinate(60.172f, 24.930f)).getId());
        // the cut-out corner of Keskusta
        assertNull(lc.runAreaTest(new Coordinate(60.172f, 24.955f)));
        assertEquals(2, lc.runAreaTest(new Coordinate(60.180f, 24.955f)).getId());

        // a broken update keeps what was loaded
        try {
            lc.loadLocationsXml(new ByteArrayInputStream("<locations version=\"x\"><poi id=\"1\"".getBytes(StandardCharsets.UTF_8)));
        } catch (Exception expected) {
        }
        assertEquals(2, lc.getNumPOIs());
        assertEquals("2024-05-01 12:00:00", lc.getVersionString());
    }
}
