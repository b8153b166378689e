package fi.dallatra.ape.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.DatabaseHandler;
import fi.dallatra.ape.afs.ApeFS;
import fi.dallatra.ape.tds.ReservationListActivity;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * C6/C9: the driving-list count on the main screen is the stored order files plus this car's open,
 * not yet completed list reservations, as the server's CSV updates leave them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingListStoreTest {

    private static final String HEADER = "#vehicle_reservations;reservations_export_system_id;reservations_name;"
            + "reservations_starttime;reservations_state;reservations_type;reservations_car_id\n";

    @Before
    public void setUp() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        AppGlobals.Conf = new JSONObject().put("carReg", "ABC-123");
        AppGlobals.AFS = new ApeFS(ctx, ctx.getApplicationInfo().dataDir + "/ape");
        AppGlobals.Database = new DatabaseHandler(ctx);
        AppGlobals.Database.init();
    }

    @Test
    public void countIsOrderFilesAndOpenListsOfThisCar() throws Exception {
        AppGlobals.Database.importCSV(new StringReader(HEADER
                + "R1;\"Koulu; aamu\";2024-05-02 07:30:00;0;11;ABC-123\n"   // open
                + "R2;Ilta;2024-05-02 15:30:00;2;11;ABC-123\n"              // driven
                + "R3;Muu auto;2024-05-02 07:30:00;0;11;XYZ-789\n"          // another car
                + "R4;Valmis;2024-05-02 09:00:00;1;11;ABC-123\n"            // completed here
                + "dispatch5;Välitys;2024-05-02 09:00:00;0;1;ABC-123\n"), false, "apecomm0");
        // as MeterActivity marks a finished list
        AppGlobals.Database.getDatabase().execSQL("REPLACE INTO completed_reservations('completed_export_system_id') VALUES (?)", new Object[]{"R4"});
        Document order = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        order.appendChild(order.createElement("ORDER")).appendChild(order.createElement("ID")).setTextContent("42");
        AppGlobals.AFS.storageSaveFile("order_", "42", order, "apecomm0");

        assertEquals(2, ReservationListActivity.getReservationsListCount());

        // the same list sent again (a later update) replaces its row instead of adding one
        AppGlobals.Database.importCSV(new StringReader(HEADER + "R1;Koulu;2024-05-02 07:45:00;0;11;ABC-123\n"), true, "apecomm0");
        assertEquals(2, ReservationListActivity.getReservationsListCount());
    }

    @Test
    public void faultyUpdateChangesNothingAndTimestampMovesOnlyWhenSet() throws Exception {
        // never updated: ApeComm asks the server for everything
        assertEquals("2000-01-01 00:00:00", AppGlobals.Database.getLastUpdateTimestamp());
        try {
            AppGlobals.Database.importCSV(new StringReader(HEADER
                    + "R1;Koulu;2024-05-02 07:30:00;0;11;ABC-123\n"
                    + "#vehicle_reservations;reservations_export_system_id;no_such_column\nR9;x\n"), false, "apecomm0");
            fail("unknown column accepted");
        } catch (IOException expected) {
        }
        assertEquals(0, ReservationListActivity.getReservationsListCount());
        assertEquals("2000-01-01 00:00:00", AppGlobals.Database.getLastUpdateTimestamp());

        AppGlobals.Database.setLastUpdateTimestamp();
        assertNotEquals("2000-01-01 00:00:00", AppGlobals.Database.getLastUpdateTimestamp());
    }
}
