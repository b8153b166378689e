/*
 * These tests run the app against the simulated dispatch server from AppDriver. They send it offer
 * and remove commands, then check what the app answers (ORDER_DECLINE, ORDER_ACCEPT), which order
 * files it keeps for the apecomm0 link and what the driver is shown. until advances the main
 * looper while it polls, so the offer countdowns and the incoming messages progress. Each offer
 * screen is taken from the main activity's started intents and opened with started.
 */
package fi.dallatra.ape.tds;

import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What becomes of an offer the driver does not accept, and of an order the dispatcher takes back. */
@RunWith(RobolectricTestRunner.class)
public class DispatchRulesTest extends DispatchTestBase {

    @Test
    public void offerTimesOutDeclinedUnlessTheOrderSaysAccept() throws Exception {
        // 5005 and 5006 wait 3 s for an answer; 5006 asks to be accepted then
        app.dispatch.command("offer 5005 ABC-123");
        OrderAcceptActivity first = started(main, OrderAcceptActivity.class);
        // No button is pressed, so only the screen's own countdown can send this decline for 5005.
        until("declined at 0 s", () -> app.dispatch.received("ORDER_DECLINE").size() == 1);
        // Element 1 of a received message is the order id.
        assertEquals("5005", app.dispatch.received("ORDER_DECLINE").get(0)[1]);
        // The timer text reads zero, so the screen closed after the countdown ran out, not before.
        assertEquals("0 sek", ((TextView) first.findViewById(R.id.orderaccept_timer)).getText().toString());
        assertTrue(first.isFinishing());
        // The server puts the declined order back to status open.
        until("back in circulation", () -> "open".equals(app.dispatch.order("5005").get("status")));

        app.dispatch.command("offer 5006 ABC-123");
        OrderAcceptActivity second = started(main, OrderAcceptActivity.class);
        until("accepted at 0 s", () -> app.dispatch.received("ORDER_ACCEPT").size() == 1);
        assertEquals("5006", app.dispatch.received("ORDER_ACCEPT").get(0)[1]);
        assertTrue(second.isFinishing());
        // Only the accepted offer is stored as an order file for the link; the declined 5005 is
        // not.
        assertTrue(AppGlobals.AFS.storageFileExists("order_", "5006", "apecomm0"));
        assertFalse(AppGlobals.AFS.storageFileExists("order_", "5005", "apecomm0"));

        // a few seconds later the closed offers have answered nothing more
        long later = System.currentTimeMillis() + 4000;
        // This waits more than the 3 s countdown, so a timer left running on either closed screen
        // would have answered a second time by now.
        until("4 s gone", () -> System.currentTimeMillis() > later);
        assertEquals(1, app.dispatch.received("ORDER_DECLINE").size());
        assertEquals(1, app.dispatch.received("ORDER_ACCEPT").size());
    }

    @Test
    public void acceptThatCannotBeSentIsToldToTheDriver() throws Exception {
        // 5001 waits 30 s for an answer; meanwhile the link to the server goes down
        app.dispatch.command("offer 5001 ABC-123");
        OrderAcceptActivity offer = started(main, OrderAcceptActivity.class);
        // The server stops before the driver answers, so the accept cannot be sent.
        app.dispatch.stop();
        // This waits until the app's own link reports it is down; clicking earlier could still
        // find it connected.
        until("link down", () -> !AppGlobals.Comm.get("apecomm0").isConnected());
        offer.findViewById(R.id.activity_orderaccept_acceptbtn).performClick();
        // The failure shows as the open orders error toast, and no order file is written.
        assertEquals(offer.getString(R.string.main_openorders_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppGlobals.AFS.storageFileExists("order_", "5001", "apecomm0"));
    }

    @Test
    public void declinedOfferGoesBackAndRemovedOrdersLeave() throws Exception {
        app.dispatch.command("offer 5001 ABC-123");
        OrderAcceptActivity offer = started(main, OrderAcceptActivity.class);
        offer.findViewById(R.id.activity_orderaccept_declinebtn).performClick();
        // awaitReceived waits up to 10000 ms for the first decline and returns it.
        assertEquals("5001", app.dispatch.awaitReceived("ORDER_DECLINE", 1, 10000)[1]);
        until("back in circulation", () -> "open".equals(app.dispatch.order("5001").get("status")));
        assertFalse(AppGlobals.AFS.storageFileExists("order_", "5001", "apecomm0"));

        // taken back while on offer: the offer closes unanswered
        app.dispatch.command("offer 5002 ABC-123");
        OrderAcceptActivity taken = started(main, OrderAcceptActivity.class);
        app.dispatch.command("remove 5002");
        // Removing an order that is on offer closes its screen without any reply; the decline
        // count stays at the single one for 5001.
        until("offer closed", taken::isFinishing);
        assertEquals(1, app.dispatch.received("ORDER_DECLINE").size());
        assertTrue(app.dispatch.received("ORDER_ACCEPT").isEmpty());

        // taken back from the driving list (5004 came with the orders digest)
        until("stored", () -> AppGlobals.AFS.storageFileExists("order_", "5004", "apecomm0"));
        app.dispatch.command("remove 5004");
        until("removed", () -> !AppGlobals.AFS.storageFileExists("order_", "5004", "apecomm0"));
        // lastNote returns the latest note shown to the driver; it must name 5004's removal.
        until("driver told", () -> DispatchJobsTest.lastNote().equals("Tilaus 5004 poistettu ajolistalta."));
    }
}
