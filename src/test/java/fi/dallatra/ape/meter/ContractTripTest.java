/*
 * Drives fixed-price meter trips from start to payment. One begins from the main screen's contract
 * button with a price picked from a grid and the increased VAT rate; another follows an order
 * offered by the dispatch server, accepted and driven through the reservation list to a sum chosen
 * for it. A third builds the meter screen straight from an intent with only an order id. Results
 * are read from the meter's shown sum, the paid counter and the travel and order-state events the
 * server keeps; sent scans those events for one order's status.
 */
package fi.dallatra.ape.meter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;

import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.tds.ChooseMeterContractActivity;
import fi.dallatra.ape.tds.OrderAcceptActivity;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.ReservationListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;

import static fi.dallatra.ape.AppDriver.next;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Fixed-price trips, at a price typed on the main screen's contract path and for an accepted order. */
@RunWith(RobolectricTestRunner.class)
public class ContractTripTest extends MeterTestBase {

    /** Whether the stand-in has kept an order state event of the order with the status. */
    private boolean sent(String order, String status) {
        // One kept event with this order id, this status and a SEND_OrderStateInfo payload is
        // enough.
        for (DispatchServer.Qsend q : app.dispatch.qsends())
            if (order.equals(q.fields.get("order_id")) && status.equals(q.fields.get("status")) && q.payload.startsWith("SEND_OrderStateInfo")) return true;
        return false;
    }

    @Test
    public void contractPriceWithIncreasedVatFromTheMainScreen() throws Exception {
        main.findViewById(R.id.contractButton).performClick();
        ReservationListActivity list = next(main, ReservationListActivity.class);
        list.beginTripNotFromList(null);
        Dialog price = ShadowDialog.getLatestDialog();
        GridView grid = price.findViewById(R.id.contractPriceGrid);
        // Grid position 3 is the 30 € price, which fills the price field.
        grid.performItemClick(null, 3, 3); // 30 €
        assertEquals("30", ((EditText) price.findViewById(R.id.contractPriceField)).getText().toString());
        ((RadioButton) price.findViewById(R.id.contractIncreasedTaxRadio)).setChecked(true);
        // The increased tax radio is set before OK, so the meter starts at the 25.5 % rate.
        price.findViewById(R.id.contractPriceOkButton).performClick();

        MeterActivity meter = next(list, MeterActivity.class);
        assertEquals("30.00 €", sumShown(meter));
        // Stopping the meter starts payment for a result, which payInFull then takes and answers.
        meter.onStopMeter(null);
        FeeCounter counter = payInFull(meter);
        // The contract sum stays 30 at the increased rate; only the tax percent changes.
        assertEquals(30f, counter.getTotalSum(), 0.001f);
        assertEquals(25.5f, counter.getTaxPercent(), 0.001f);
        assertEquals("sopimus", travel(counter).fields.get("tyyppi"));
    }

    @Test
    public void acceptedOrderWithoutPriceIsDrivenAtASumChosenForIt() throws Exception {
        // The offer makes the app start the accept screen; started skips other screens it started
        // on the way.
        app.dispatch.command("offer 5001 ABC-123");
        OrderAcceptActivity offer = started(main, OrderAcceptActivity.class);
        offer.findViewById(R.id.activity_orderaccept_acceptbtn).performClick();
        // Acceptance counts only once the server's record of order 5001 reads accepted.
        waitFor("accepted", () -> "accepted".equals(app.dispatch.order("5001").get("status")));

        // the driving list: on the way, at the customer, start
        main.onReservationsClicked(null);
        ReservationListActivity list = next(main, ReservationListActivity.class);
        ExpandableListView rows = list.findViewById(R.id.reservation_listview);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // The list's order is not assumed, so the group of order 5001 is found by its id.
        int order = 0;
        while (!((Reservation) adapter.getGroup(order)).id.equals("5001")) order++;
        // The child view is built through the adapter without expanding the group, and its three
        // buttons are pressed in driving order.
        View child = adapter.getChildView(order, 0, true, null, rows);
        child.findViewById(R.id.reservationlist_child_goingTOCustomer).performClick();
        child.findViewById(R.id.reservationlist_child_atCustomer).performClick();
        child.findViewById(R.id.reservationlist_child_beginbutton).performClick();

        ChooseMeterContractActivity choose = next(list, ChooseMeterContractActivity.class);
        // Choosing the contract option with 25 typed makes the meter start at that fixed sum.
        choose.findViewById(R.id.choose_contract_radio).performClick();
        ((EditText) choose.findViewById(R.id.choose_contractsum_value)).setText("25");
        choose.findViewById(R.id.choose_ok_button).performClick();
        // Status 5 is sent when the trip starts; status 6, with the order done, follows payment.
        waitFor("order started", () -> sent("5001", "5"));

        MeterActivity meter = next(choose, MeterActivity.class);
        assertEquals("25.00 €", sumShown(meter));
        meter.onStopMeter(null);
        FeeCounter counter = payInFull(meter);
        waitFor("order done", () -> sent("5001", "6") && "done".equals(app.dispatch.order("5001").get("status")));
        assertEquals("5001", travel(counter).fields.get("order_id"));
        assertEquals("sopimus", travel(counter).fields.get("tyyppi"));
    }

    @Test
    public void tripInfoIsOffWithoutTheReservation() throws Exception {
        // a contract trip that has the order but not its reservation, as one resumed after the app died
        MeterActivity meter = Robolectric.buildActivity(MeterActivity.class,
                new Intent(ctx, MeterActivity.class).putExtra("contract", true).putExtra("id", "5004")).setup().get();
        // The meter was built from an intent with the contract flag and id 5004 only, so it has no
        // reservation to show.
        meter.onActionsClicked(null);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.meter_actions_trip_info).isEnabled());
    }
}
