package fi.dallatra.ape.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.FeeTable;
import fi.dallatra.ape.TravelPaymentManager;
import fi.dallatra.ape.afs.ApeFS;
import fi.dallatra.ape.tds.Reservation;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * D1: a trip cut short by the app dying is found and continued on the next start, with the same
 * travel id, fare state and reservation; finishing it removes the saved copy. Events still in the
 * send queue push the id bases past the ids they already use.
 */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedTripStoreTest {

    @Test
    public void savedTripIsRestoredAfterRestartAndDeletedWhenFinished() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        String root = ctx.getApplicationInfo().dataDir + "/ape";
        AppGlobals.Conf = new JSONObject().put("meterType", 1);
        AppGlobals.AFS = new ApeFS(ctx, root);
        AppGlobals.AFS.saveMiscFile("feetable.json", "{\"Fees\":{\"Fee\":[{\"id\":\"taksa1\",\"price\":\"1.5\",\"label\":\"1-2\"}]},"
                + "\"Extras\":{\"Extra\":[]},\"InitialFees\":{\"InitialFee\":[{\"id\":\"odotus\",\"price\":\"60\"}]}}");
        FeeTable.loadFeeTable();
        AppGlobals.TPM = new TravelPaymentManager(ctx, 12, 100, 200, "5");

        FeeCounter counter = new FeeCounter(false, 0, ctx);
        counter.getTotalTripTime().addSeconds(90);
        Reservation reservation = new Reservation();
        reservation.id = "42";
        AppGlobals.AFS.writeFeeCounterToFile(ctx, counter);
        AppGlobals.AFS.writeReservationToFile(ctx, reservation);
        // a travel and a payment event not yet sent when the app died
        new File(ctx.getFilesDir(), "apecomm0").mkdirs();
        new File(ctx.getFilesDir(), "apecomm0/travel_100_000.que").createNewFile();
        new File(ctx.getFilesDir(), "apecomm0/payment_200_001.que").createNewFile();
        new File(ctx.getFilesDir(), "apecomm0/misc_7_002.que").createNewFile();

        ApeFS afs = new ApeFS(ctx, root); // the next start
        assertEquals(1, afs.getNumOfTravelFilesAtStartup());
        assertEquals(1, afs.getNumOfPaymentFilesAtStartup());
        assertTrue(afs.unfinishedTripFound());
        FeeCounter restored = afs.loadFeeCounterFromFile(ctx);
        assertEquals(counter.getTravelId().FullId, restored.getTravelId().FullId);
        assertEquals(90f, restored.getTotalTripTime().TotalSeconds(), 0.001f);
        assertEquals(counter.getDepartTime(), restored.getDepartTime());
        assertEquals("42", afs.loadReservationFromFile(ctx).id);

        afs.deleteSavedTravelInfo("7_ABC-123_" + counter.getDepartTime().getTime());
        assertFalse(afs.unfinishedTripFound());
        assertNull(afs.loadFeeCounterFromFile(ctx));
        assertNull(afs.loadReservationFromFile(ctx));
    }
}
