/*
 * Records shared-ride trips. A dialog collects destination, distance and passenger count, each
 * trip gets its own FeeCounter, and a table row per trip has a pay button that opens
 * PaymentActivity. The trips list is the shared state, and updateTable rebuilds every row from it.
 * selectedTrip carries the index of the trip being paid from the button click to onActivityResult,
 * which stores the returned counter and, once nothing is left to pay, queues a travel event for
 * sending. Back, home and the back button all go through closeActivity, which asks for
 * confirmation while any trip is unpaid.
 */
package fi.dallatra.ape;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CarpoolActivity extends BaseActivity {

    /**
     * The dialog view fields are assigned afresh by each addCustomerDialog call and read later by
     * addCustomer, so addCustomer depends on a dialog having been opened first.
     */
    private EditText distanceEdit;
    private EditText destinationEdit;
    private NumberPicker customerPicker;
    private Button backButton;
    private TableLayout tripsTable;

    private ArrayList<Trip> trips;
    private final int ACTIVITYRESULT_PAYMENT = 1;
    /**
     * Index into trips, set by a pay click just before PaymentActivity starts and read back in
     * onActivityResult.
     */
    private int selectedTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool);

        trips = new ArrayList<Trip>();

        tripsTable = (TableLayout)findViewById(R.id.carpool_trips_table);

        backButton = (Button) findViewById(R.id.carpool_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
    }

    /**
     * Public, void and taking a View, which is the form a layout's android:onClick handler needs.
     */
    public void addCustomerDialog(View v) {

        final Dialog dialog = new Dialog(CarpoolActivity.this);
        dialog.setTitle(getString(R.string.add_trip));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_grouptrip);

        destinationEdit = (EditText) dialog.findViewById(R.id.carpool_destination_edit);
        distanceEdit = (EditText) dialog.findViewById(R.id.carpool_distance_edit);

        customerPicker = (NumberPicker)dialog.findViewById(R.id.carpool_customercount_picker);
        customerPicker.setMinValue(1);
        // The maximum is twice the number of fee labels, so the fee type computed on add runs from
        // 1 up to the label count.
        customerPicker.setMaxValue(FeeTable.getFeeLabels().size()*2);

        Button dialogCancelButton = (Button) dialog.findViewById(R.id.carpool_cancel_button);
        Button dialogAddButton = (Button) dialog.findViewById(R.id.carpool_dialog_add_button);

        dialogAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rounds half the passenger count up, so each fee type covers two passengers: 1
                // gives 0+1 = 1, 3 gives 1+1 = 2, and 4 gives 2+0 = 2.
                int feetype = Integer.valueOf(customerPicker.getValue() / 2) + (customerPicker.getValue() % 2);
                addCustomer(v, feetype, dialog);
            }
        });

        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void addCustomer(View v, int feetype, Dialog dialog) {

        try {
            //Prevent adding trip without distance or destination data
            if (!destinationEdit.getText().toString().isEmpty() && !distanceEdit.getText().toString().isEmpty()) {
                // Float.valueOf throws on text that is not a number, and the catch at the end
                // swallows that before dismiss is reached, so the dialog stays open.
                if (Float.valueOf(distanceEdit.getText().toString()) <= 0) {
                    Toast.makeText(this, "Anna kelvollinen matkalukema!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                Toast.makeText(this, getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
                return;
            }

            // Dismissed only after validation passes, so a rejected entry can be corrected in
            // place.
            dialog.dismiss();

            FeeCounter counter = new FeeCounter(false, 0, getApplicationContext());
            // This takes the counter off ApeLocationService's listeners; the trip's distance is
            // the typed value passed to AddDistance below.
            ApeLocationService.removeListener(counter);

            counter.setFeeType(feetype);
            counter.AddDistance(feetype, Float.valueOf(distanceEdit.getText().toString()));
            counter.setBrief("Kimppataksi");
            counter.setIsContractPrice(false);
            counter.setDiscount(0.05f);

            // customerCount stores the raw picker value, not the fee type.
            Trip trip = new Trip(counter, customerPicker.getValue(), destinationEdit.getText().toString(), Float.valueOf(distanceEdit.getText().toString()));
            trips.add(trip);

            updateTable();

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITYRESULT_PAYMENT) { //PaymentActivity returns the used FeeCounter
            // The counter returned in the feeCounter extra replaces the stored one, so payments
            // made in PaymentActivity show in the table.
            trips.get(selectedTrip).counter = (FeeCounter) data.getSerializableExtra("feeCounter");

            // Less than 0.01 remaining counts as fully paid. The travel event uses the entered
            // distance, the session's user and car, the current location, and the present moment
            // as both start and end time. It is queued under the travel_ prefix and the travel id.
            if (trips.get(selectedTrip).counter.getAmountRemaining() < 0.01f) {
                String travelEventTxt = AppGlobals.TPM.createTravelEvent(trips.get(selectedTrip).counter.getTravelId(), new Date(), new Date(), trips.get(selectedTrip).distance, AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
                        "kimppataksi", "", "", ApeLocationService.latitude, ApeLocationService.longitude);
                AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", String.valueOf(trips.get(selectedTrip).counter.getTravelId().Id), travelEventTxt);
            }
            updateTable();
        }
    }

    private void updateTable() {
        // Posted to the UI thread so it can be called from any thread; each call rebuilds every
        // row from trips.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keep the header row, remove all trip rows
                while (tripsTable.getChildCount() > 1) {
                    tripsTable.removeView(tripsTable.getChildAt(tripsTable.getChildCount() - 1));
                }

                for (int i = 0; i < trips.size(); i++) {
                    LayoutInflater inflater = LayoutInflater.from(CarpoolActivity.this);
                    TableRow tr = (TableRow)inflater.inflate(R.layout.carpool_row, null);

                    TextView customers = (TextView) tr.findViewById(R.id.carpool_row_customers);
                    customers.setText(String.valueOf(trips.get(i).customerCount));

                    TextView dest = (TextView) tr.findViewById(R.id.carpool_row_destination);
                    dest.setText(trips.get(i).destination);

                    TextView dist = (TextView) tr.findViewById(R.id.carpool_row_distance);
                    dist.setText(String.valueOf(trips.get(i).distance));

                    TextView sum = (TextView) tr.findViewById(R.id.carpool_row_sum);
                    // While nothing is paid, the sum shows only the counter's text. After a part
                    // payment, the total follows in brackets with two decimals, such as " (25.40)"
                    // for a total of 25.4.
                    if (trips.get(i).counter.getAmountRemaining() == trips.get(i).counter.getTotalSum())
                        sum.setText(trips.get(i).counter.toString());
                    else sum.setText(trips.get(i).counter.toString() + " (" + String.format(Locale.getDefault(), "%.2f", trips.get(i).counter.getTotalSum()) + ")");

                    // A final copy of the loop index, so the listener can capture it; it is the
                    // trip's position in the list when the rows were built.
                    final int finalI = i;
                    Button pay = (Button) tr.findViewById(R.id.carpool_row_paybutton);
                    pay.setText(getString(R.string.pay_button));
                    pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CarpoolActivity.this, PaymentActivity.class);
                            intent.putExtra("feeCounter", trips.get(finalI).counter);
                            selectedTrip = finalI;
                            startActivityForResult(intent, ACTIVITYRESULT_PAYMENT);
                        }
                    });

                    // Less than 0.001 remaining greys the row out and disables paying it again.
                    if (trips.get(i).counter.getAmountRemaining() < 0.001f) {
                        pay.setEnabled(false);
                        customers.setEnabled(false);
                        dest.setEnabled(false);
                        dist.setEnabled(false);
                        sum.setEnabled(false);
                    }
                    tripsTable.addView(tr);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks trips in order and stops at the first with more than 0.001 left, showing a single
     * dialog whose listener calls finish. With no trips, or all of them paid, it finishes at once.
     */
    private void closeActivity() {
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).counter.getAmountRemaining() > 0.001f) { //There's unpaid trip
                ApeAndroid.showDialog2Input(getString(R.string.huom),
                        getString(R.string.unpaid_grouptaxi_message),
                        this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                return;
            }
        }
        finish();
    }

    /**
     * Pairs a FeeCounter with the passenger count, destination and distance entered for it; the
     * counter is swapped out after each payment.
     */
    private class Trip {
        FeeCounter counter;
        int customerCount;
        String destination;
        float distance;

        Trip(FeeCounter _counter, int _customerCount, String _destination, float _distance) {
            counter = _counter;
            customerCount = _customerCount;
            destination = _destination;
            distance = _distance;
        }
    }
}
