/*
 * Reads the Reservation from the intent and lets the driver choose between the meter, with a fee
 * label taken from FeeTable, and a fixed sum. OK checks the sum, marks the order as started (in
 * its order file or in the database, depending on exportSystemId), and opens MeterActivity with
 * the choice as extras, closing this screen. passengers is the only state shared between the
 * dialog, which sets it, and OK, which reads it.
 */
package fi.dallatra.ape.tds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.FeeTable;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeAndroid;

import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * A reservation without a contract price is driven either on the meter (with a passenger fee
 * class) or at a fixed sum. OK starts the order as ReservationListActivity does and opens the
 * meter.
 */
public class ChooseMeterContractActivity extends BaseActivity {

    private Logger log;
    private Reservation reservation;
    private RadioButton meterRadio, contractRadio;
    private Button passengersButton;
    private EditText contractSum;
    /** Index of the chosen fee label, the "passengers" extra of MeterActivity. */
    private int passengers = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_meter_contract);
        log = Logger.getLogger(ChooseMeterContractActivity.class.getSimpleName());
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");

        meterRadio = findViewById(R.id.choose_meter_radio);
        contractRadio = findViewById(R.id.choose_contract_radio);
        passengersButton = findViewById(R.id.choose_passengercount_button);
        contractSum = findViewById(R.id.choose_contractsum_value);

        final List<String> labels = FeeTable.getFeeLabels();
        // With no fee labels the button keeps its layout text and passengers stays 0.
        if (!labels.isEmpty()) passengersButton.setText(labels.get(passengers));
        passengersButton.setOnClickListener(v -> ApeAndroid.showDialogList(R.string.choose_passenger_count, labels, this, (dialog, which) -> {
            // which is the index in labels, so it matches the fee label order.
            passengers = which;
            passengersButton.setText(labels.get(which));
        }));
        // The two radios sit in separate sections, so they exclude each other here.
        meterRadio.setOnClickListener(v -> choose(true));
        contractRadio.setOnClickListener(v -> choose(false));
        // Meter is the starting choice, so the sum field begins disabled.
        choose(true);
        findViewById(R.id.choose_ok_button).setOnClickListener(this::onOkClicked);
    }

    private void choose(boolean meter) {
        meterRadio.setChecked(meter);
        contractRadio.setChecked(!meter);
        passengersButton.setEnabled(meter);
        contractSum.setEnabled(!meter);
    }

    private void onOkClicked(View v) {
        boolean contract = contractRadio.isChecked();
        // Stays 0 for a meter drive; only a contract drive reads the sum.
        float price = 0;
        if (contract) {
            try {
                // For example, "12.5" gives 12.5, while "" or "abc" throws.
                price = Float.parseFloat(contractSum.getText().toString());
            } catch (NumberFormatException e) {
                // -1 sends an unparsable sum into the same check that rejects negative sums.
                price = -1;
            }
            // A rejected sum shows a toast and keeps the screen open, without starting the order.
            if (price < 0) {
                Toast.makeText(getApplicationContext(), R.string.insert_fixed_sum, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Runs before MeterActivity opens. Errors in the file-order branch are only logged, so the
        // meter still opens.
        startOrder();

        Intent i = new Intent(getApplicationContext(), MeterActivity.class);
        i.putExtra("id", reservation.id);
        i.putExtra("reservation", reservation);
        i.putExtra("contract", contract);
        i.putExtra("price", price);
        i.putExtra("alv", "perus");
        i.putExtra("passengers", passengers);
        // If a MeterActivity is already in the task, the activities above it are cleared.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * A file order gets state 5 (7 for limo) in its file and on the server, a list reservation
     * state 1 in the database and on the server.
     */
    private void startOrder() {
        // An empty exportSystemId marks a file order, and anything else is a list reservation in
        // the database.
        if (reservation.exportSystemId.isEmpty()) {
            try {
                String state = reservation.limoDrive ? "7" : "5";
                // The file name is built from the id and apecomm; for id 42 it starts with
                // "order_42_".
                Document doc = AppGlobals.AFS.storageOpenXmlFile("order_" + reservation.id + "_" + reservation.apecomm + ".sto");
                // Only the first STATE element is changed.
                doc.getElementsByTagName("STATE").item(0).setTextContent(state);
                // The server is told before the file is saved. If there is no connection for this
                // apecomm or the send throws, the catch block runs and the file is left unsaved.
                Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendOrderStateInfoToServer(reservation.id, state);
                AppGlobals.AFS.storageSaveFile("order_", reservation.id, doc, reservation.apecomm);
                log.info("Order " + reservation.id + " started.");
            } catch (Exception e) {
                log.error("Error starting order", e);
            }
        } else {
            Objects.requireNonNull(AppGlobals.Comm.get(reservation.apecomm)).sendReservationStateInfoToServer(reservation.exportSystemId, "1");
            // Matching on both the export id and apecomm limits the update to this reservation's
            // rows for this connection.
            AppGlobals.Database.getDatabase().execSQL("UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?",
                    new Object[]{reservation.exportSystemId, reservation.apecomm});
        }
    }
}
