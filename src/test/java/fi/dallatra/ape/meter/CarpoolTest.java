/*
 * Turns the group taxi on with a dispatcher configuration command, opens the carpool screen, adds
 * two trips with different passenger counts and checks each row's discounted fare. One row is then
 * paid in full, and the test checks its travel event, that its pay button is disabled and that the
 * other row's sum is unchanged; login, payment and event lookup come from MeterTestBase.
 */
package fi.dallatra.ape.meter;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.CarpoolActivity;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static fi.dallatra.ape.AppDriver.next;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A group taxi, switched on by the dispatcher, splits one ride into a fare per passenger group. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest extends MeterTestBase {

    /**
     * Fills the add-trip dialog: the distance is typed as kilometres and the passenger count set
     * on the picker, which decides the fee class.
     */
    private void addTrip(CarpoolActivity carpool, String destination, String km, int customers) {
        carpool.findViewById(R.id.carpool_add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.carpool_destination_edit)).setText(destination);
        ((EditText) dialog.findViewById(R.id.carpool_distance_edit)).setText(km);
        ((NumberPicker) dialog.findViewById(R.id.carpool_customercount_picker)).setValue(customers);
        dialog.findViewById(R.id.carpool_dialog_add_button).performClick();
    }

    /**
     * Trip rows are read from row 1 on, in the order they were added.
     */
    private static String cell(TableLayout table, int row, int id) {
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void eachGroupPaysItsOwnDiscountedFare() throws Exception {
        app.dispatch.command("chconf ABC-123 enableGroupTaxi=true");
        // The command reaches the app asynchronously, so the screen is opened only once the
        // configuration shows the flag.
        waitFor("group taxi enabled", () -> AppGlobals.Conf.optBoolean("enableGroupTaxi"));
        main.launchCarpool(null);
        CarpoolActivity carpool = next(main, CarpoolActivity.class);

        addTrip(carpool, "Kemi", "10", 3); // fee class 2 (3-4 passengers)
        addTrip(carpool, "Tornio", "4", 1); // fee class 1
        TableLayout table = carpool.findViewById(R.id.carpool_trips_table);
        // (5.90 + 10 km x 1.83) - 5 % = 22.99 and (5.90 + 4 km x 1.59) - 5 % = 11.65, each rounded down to 0.10
        assertEquals("22.90", cell(table, 1, R.id.carpool_row_sum));
        assertEquals("11.60", cell(table, 2, R.id.carpool_row_sum));

        // Paying this row hands only its own counter to payment.
        table.getChildAt(1).findViewById(R.id.carpool_row_paybutton).performClick();
        FeeCounter first = payInFull(carpool);
        assertEquals("kimppataksi", travel(first).fields.get("tyyppi"));
        // The travel event holds this row's 10 km, written with two decimals.
        assertEquals("10.00", travel(first).fields.get("ajomatka"));
        assertFalse(table.getChildAt(1).findViewById(R.id.carpool_row_paybutton).isEnabled());
        assertEquals("11.60", cell(table, 2, R.id.carpool_row_sum));
    }
}
