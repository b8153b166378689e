/*
 * Runs the screen for one metered trip. onCreate gets a FeeCounter in one of three ways: from the
 * saved-state Bundle, from an unfinished travel on disk, or new from the intent extras. It
 * registers this activity and the counter as ApeLocationService listeners and stops the car from
 * accepting orders. Location updates call update(), and the background tick calls updateBGStuff();
 * both redraw speed, distance and sum and save the counter now and then. Payment, customer list
 * and reservation changes go through startActivityForResult and return in onActivityResult. The
 * payment, no-show and cancel endings clear unFinishedTravel before finish(); any other finish
 * queues an unfinished-travel event from onDestroy.
 */
package fi.dallatra.ape;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.io.LinjakilpiActivity;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.tds.CustomerListActivity;
import fi.dallatra.ape.tds.OpenOrdersActivity;
import fi.dallatra.ape.tds.PreOrdersActivity;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.RoutePoint;
import fi.dallatra.ape.tds.StationInfoActivity;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeAndroid;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openapitools.client.api.InternalApi;
import org.openapitools.client.api.VehicleApi;
import org.openapitools.client.model.DriverShiftTravelCollection;
import org.openapitools.client.model.MunicipalCardNumber;
import org.openapitools.client.model.VehicleAvailabilityPost;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MeterActivity extends BaseActivity implements ApeLocationService.Listener {
    /**
     * Request codes for startActivityForResult, which onActivityResult branches on. VALIMAKSU and
     * LOPPUMAKSU both open PaymentActivity, but only a LOPPUMAKSU result can end the trip.
     */
    private static final int ACTIVITYRESULT_VALIMAKSU = 1;
    private static final int ACTIVITYRESULT_LOPPUMAKSU = 2;
    private static final int ACTIVITYRESULT_LIST = 3;
    private static final int ACTIVITYRESULT_CHANGE_RESERVATION = 4;

    /**
     * The counter that builds up the fare. It is also an ApeLocationService listener, so the code
     * that stops it or replaces this field removes it from the service or adds it back.
     */
    private FeeCounter feeCounter;
    /**
     * Null for a meter or contract trip without a reservation. It is set from the intent, from
     * file when a trip resumes, or from the results of the customer list and reservation-change
     * activities.
     */
    private Reservation reservation;
    /**
     * The last whole-euro sum that update() sent. A new value is sent only when the floored sum
     * differs. Starting from 0, a trip still under 1 € floors to 0 and sends nothing.
     */
    private float previous_sum = (float) 0;

    private Logger log;
    /**
     * True for a fixed-price contract trip. It comes from the intent's contract extra, or from the
     * saved counter when a trip resumes from file. It picks sopimus over normaali in travel events
     * and turns off speed colouring.
     */
    private boolean isContract;
    /**
     * Captured before auto-show is switched off in onCreate. It is written back when the trip is
     * paid, cancelled or marked no-show.
     */
    private boolean mailboxOldState; // old state of mailbox's AutoShowNewMessage

    private int feeCounterWriteCounter; // counter for write FeeCounter to disk
    private static final int WRITE_FEECOUNTER_INTERVAL = 5; // 5'th update is saved
    /**
     * A result code from the reservation-change activity. It is compared only under
     * ACTIVITYRESULT_CHANGE_RESERVATION, so it does not clash with the request code
     * ACTIVITYRESULT_VALIMAKSU, which has the same value.
     */
    private static final int RESULT_NEW_RESERVATION = 1;
    /**
     * Stays true until the trip is paid in full, cancelled or marked no-show. onDestroy queues an
     * unfinished-travel event only while it is still true and the activity is finishing.
     */
    private boolean unFinishedTravel = true;
    private Button passengersButton;
    private MaterialButton pauseButton;
    private TextView speedText;
    private TextView distanceText;
    private TextView sumText;
    private TextView hideSumButton;
    private Menu menu;
    private TextView alvText;
    private Button extrasButton;
    private Button customerListButton;
    private TextView driverInformation;
    private Button showHideInformation;

    /**
     * The Bundle key for the counter. onCreate reads the counter back with the literal feecounter,
     * so the two strings must stay equal.
     */
    final String ARG_FEECOUNTER = "feecounter";

    /**
     * Read from configuration once per instance, with 1 as the default. On a new non-contract
     * trip, types 1, 2, 6, 7 and 8 take the fee type from the passengers extra. On a trip resumed
     * from file, only type 1 restores the button label and the waiting flag.
     */
    private int MeterType = AppGlobals.Conf.optInt("meterType", 1);
    /**
     * Parallel to FeeTable.getExtraLabels(). Entry i is the view whose resource name is
     * extra(i+1)Text or extra(i+1)Img, looked up by name. An entry is null when the layout has no
     * such id.
     */
    private TextView[] extraTexts;
    private ImageView[] extraImages;

    public MeterActivity() {
        reservation = null;
    }

    /**
     * Sets up the trip in one of three ways. The Bundle restore runs when the system recreated the
     * activity. Resume runs when a saved travel is on disk. Otherwise a new trip starts from the
     * intent extras reservation, contract, price, alv, passengers and id. Afterwards it writes a
     * non-list reservation to file, attaches the counter to location updates, wires the sum and
     * driver-info toggles, fetches the municipal card number and, inside a driver shift session,
     * posts the new travel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

        // Support for new style windows insets, i.e., margins behind system UI become the default.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Starting the countdown at the interval means the first disk write comes after
        // WRITE_FEECOUNTER_INTERVAL unpaused saves, not on the first save.
        feeCounterWriteCounter = WRITE_FEECOUNTER_INTERVAL;

        // Hide the debug payment button
        Button b = findViewById(R.id.paymentDbgButton);
        b.setVisibility(View.GONE);

        // Refuse incoming orders for duration of meter drive
        if (AppGlobals.TDS != null) {
            // These settings last for the whole trip. The payment and no-show endings turn order
            // acceptance back on, and cancel sets the car on break instead.
            AppGlobals.TDS.setAcceptingOrders(false);
            AppGlobals.TDS.setCarState(TDS.CAR_OCCUPIED); // On meter
            // Do not accept 02Taksi orders during meter activity
            try {
                AppGlobals.TDS.setAccepting02Taksi(false);
            } catch (ApeCommException ex) {
                // A failure to turn off 02Taksi orders is only printed; the meter still starts.
                ex.printStackTrace();
            }
        }

        log = LogManager.getLogger("MeterActivity");

        // Registers the activity so that ApeLocationService calls update(). onDestroy removes it
        // again.
        ApeLocationService.addListener(this);

        // The current auto-show flag is saved before it is switched off, so the end of the trip
        // can restore it. With no mailbox the saved value is false.
        mailboxOldState = AppGlobals.Mailbox != null && AppGlobals.Mailbox.isAutoShowNewMessage();
        if (AppGlobals.Mailbox != null) {
            AppGlobals.Mailbox.setAutoShowNewMessage(false);
        }

        // Replaces the orders digest handler of every ApeComm. While the meter runs, the new
        // handler refreshes the stored orders and the active order's contract price.
        setOrderDigestHandler();


        passengersButton = findViewById(R.id.passengersButton);
        pauseButton = findViewById(R.id.buttonHold);
        driverInformation = findViewById(R.id.driver_information);
        extrasButton = findViewById(R.id.extrasButton);
        distanceText = findViewById(R.id.distanceText);
        speedText = findViewById(R.id.speedText);
        customerListButton = findViewById(R.id.meter_customerlist_button);
        hideSumButton = findViewById(R.id.meter_sumhidden_text);
        sumText = findViewById(R.id.sumDisplay);
        alvText = findViewById(R.id.alvText);
        showHideInformation = findViewById(R.id.driver_information_button);
        // Switches the driver info between VISIBLE and INVISIBLE. INVISIBLE keeps the view's space
        // in the layout, which GONE would not.
        showHideInformation.setOnClickListener(view -> {
            int currentVisibility = MeterActivity.this.findViewById(R.id.driver_information).getVisibility();
            MeterActivity.this.findViewById(R.id.driver_information).setVisibility(currentVisibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        });

        // The extra views are looked up by name because their number follows the fee table. With
        // three extra labels, the ids extra1Text to extra3Text are used.
        extraTexts = new TextView[FeeTable.getExtraLabels().size()];
        for (int i = 0; i < FeeTable.getExtraLabels().size(); i++) {

            // Text views showing the count of each extra option
            String extraTextId = "extra" + String.valueOf(i + 1) + "Text";
            int resId = getResources().getIdentifier(extraTextId, "id", "fi.dallatra.ape");
            extraTexts[i] = findViewById(resId);
        }

        extraImages = new ImageView[FeeTable.getExtraLabels().size()];
        for (int i = 0; i < FeeTable.getExtraLabels().size(); i++) {
            String extraTextId = "extra" + String.valueOf(i + 1) + "Img";
            // Copied into an effectively final local so that each click listener removes the extra
            // for its own index rather than the loop variable's.
            int extraInt = i;
            int resId = getResources().getIdentifier(extraTextId, "id", "fi.dallatra.ape");
            extraImages[i] = findViewById(resId);
            // A missing image id leaves its slot null, and that slot gets no listener.
            if (extraImages[i] == null) continue;
            extraImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeExtra(extraInt);
                }
            });
        }

        isContract = this.getIntent().getBooleanExtra("contract", false);

        reservation = (Reservation) this.getIntent().getSerializableExtra("reservation");
        // A non-null Bundle means the system recreated the activity. The live counter saved by
        // onSaveInstanceState then takes priority over any file on disk.
        if (savedInstanceState != null) {

            // The service's odometer is static, so it is put back before the counter resumes.
            ApeLocationService.totalDistance = savedInstanceState.getFloat("totalDistance");

            // Loaded from savedInstanceState, mostly by Android OS after kill act/app
            feeCounter = (FeeCounter) savedInstanceState.getSerializable("feecounter");
            log.info("feeCounter loaded from savedInstanceState");
            // ApeLocationService listens the updates
            if(!ApeLocationService.listener.contains(this)){
                ApeLocationService.addListener(this);
            }
            if(!ApeLocationService.listener.contains(feeCounter)) {
                ApeLocationService.addListener(feeCounter);
            }

            // Only metered trips are charged for the gap. If lastTimeStamp was 90500 ms ago,
            // integer division adds 90 seconds without GPS. Contract trips have a fixed price.
            if (!isContract) {
                // Make up the fee counter a bit by adding the time (in seconds) we weren't paying attention
                long missedSeconds = (System.currentTimeMillis() - savedInstanceState.getLong("lastTimeStamp")) / 1000;
                feeCounter.addSecondsWithoutGPS(missedSeconds);
            }
        } else {
            // Check if same travel file found from disk
            feeCounter = AppGlobals.AFS.loadFeeCounterFromFile(this);


            if (feeCounter == null) {
                // Didn't find unfinished travel file, so create new
                if (reservation != null) {
                    // A reservation whose vip field is 1 passes true as the first constructor
                    // argument. The reservation's feetableTag picks the table, and trips without a
                    // reservation use tag 0.
                    if (reservation.vip == 1) {
                        feeCounter = new FeeCounter(true, reservation.feetableTag, getApplicationContext());
                    } else {
                        feeCounter = new FeeCounter(false, reservation.feetableTag, getApplicationContext());
                    }
                } else {
                    feeCounter = new FeeCounter(false, 0, getApplicationContext());
                }

                // The sum is the counter's toString plus the euro sign, the same format every
                // later redraw uses.
                String sumstring = feeCounter + " \u20ac";

                if (!isContract) {
                    // The passengers extra is a 0-based index into the fee labels, but fee types
                    // are 1-based. Index 0 shows the first label and sets fee type 1. Other meter
                    // types keep the default fee type and don't set the sum text here.
                    if (MeterType == 1 || MeterType == 6 || MeterType == 7 || MeterType == 8|| MeterType == 2) {
                        List<String> feeTypeNames = FeeTable.getFeeLabels();
                        Log.wtf("PASSENGERS ==> ", FeeTable.getFeeLabels().toString());
                        int selectedFees = getIntent().getIntExtra("passengers", 0);
                        passengersButton.setText(feeTypeNames.get(selectedFees));
                        feeCounter.setFeeType(selectedFees + 1);
                        sumText.setText(sumstring);
                    }
                } else {
                    // Whether prices are hidden comes from the apecomm0 session info. A hidden sum
                    // keeps its space but is not drawn.
                    if (Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().hidePrices) {
                        // hide price on meter
                        sumText.setVisibility(View.INVISIBLE);
                    }
                    // Contract trips have a fixed amount, so the passenger, pause and extras
                    // controls are removed. The pause button becomes GONE and the other two
                    // INVISIBLE.
                    this.setTitle(R.string.title_activity_contract);
                    passengersButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    extrasButton.setVisibility(View.INVISIBLE);
                    feeCounter.setIsContractPrice(true);

                    // A missing price extra gives 0. When payment returns result code 0 on a
                    // contract trip whose amount is still 0, onActivityResult only resumes the
                    // meter.
                    feeCounter.setContractAmount(this.getIntent().getFloatExtra("price", 0));

                    // Only the exact value korotettu switches the counter to its other tax
                    // percent. Any other or missing value keeps the default rate.
                    if (this.getIntent().getStringExtra("alv") != null) {
                        if (Objects.equals(this.getIntent().getStringExtra("alv"), "korotettu")) {
                            feeCounter.setOtherTaxPercent();
                        }
                    }
                    sumText.setText(sumstring);
                }
                // The id extra becomes the active order. It can be null, and a null active order
                // disables the trip info action.
                feeCounter.setActiveOrder(this.getIntent().getStringExtra("id"));

                if (reservation != null) {
                    Button noShowButton = findViewById(R.id.noShowButton);
                    noShowButton.setVisibility(View.VISIBLE);

                    // A company discount above 0 takes priority over the reservation's own
                    // discount. Both are whole percents, so 15 becomes the factor 0.15.
                    if (reservation.companyDiscount > 0) {
                        feeCounter.setDiscount(reservation.companyDiscount / 100F);
                    } else {
                        feeCounter.setDiscount(reservation.discount / 100F);
                    }

                    // A list-type reservation holds several route points. The loop logs every
                    // point. Under each point without a destinationExportId, it also logs the
                    // points whose destinationExportId equals that point's exportId.
                    if (reservation.listType) {
                        for (int i = 0; i < this.reservation.routePoints.size(); i++) {
                            RoutePoint point = this.reservation.routePoints.get(i);
                            log.debug(String.valueOf(i+1)+ ": " + point.id +" " + point.customerName +" " +point.pointState);
                            if (point.destinationExportId != null && !point.destinationExportId.isEmpty()) continue;
                            for (int j = 0; j < this.reservation.routePoints.size(); j++) {
                                RoutePoint point2 = this.reservation.routePoints.get(j);
                                if (point.exportId.equals(point2.destinationExportId))
                                    log.debug(" * " + point2.id + " " + point2.customerName +" " + point2.pointState);
                            }
                        }
                        // Both fields now refer to the same list object, so changing the list
                        // through one field shows through the other.
                        reservation.originalRoutePoints = reservation.routePoints;
                        customerListButton.setVisibility(View.VISIBLE);
                        // The listener reads the fields at click time, so it always passes the
                        // current reservation and counter. The result returns under
                        // ACTIVITYRESULT_LIST.
                        customerListButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), CustomerListActivity.class);
                                intent.putExtra("reservation", reservation);
                                intent.putExtra("feeCounter", feeCounter);
                                intent.putExtra("driving", true);
                                startActivityForResult(intent, ACTIVITYRESULT_LIST);
                            }
                        });
                        Log.d("testiii","ef: "+reservation.extraFlags);
                    }
                } else {
                    // Without a reservation the no-show button is hidden. Contract and meter trips
                    // differ here only in the log message.
                    if (isContract) {
                        log.info("Started contract trip");
                        Button noShowButton = findViewById(R.id.noShowButton);
                        noShowButton.setVisibility(View.GONE);
                    } else {
                        log.info("Started meter trip");
                        Button noShowButton = findViewById(R.id.noShowButton);
                        noShowButton.setVisibility(View.GONE);
                    }
                }
            } else {
                feeCounter = AppGlobals.AFS.loadFeeCounterFromFile(this);
                // The last event time and distance are reset so the restored counter does not charge
                // for time the app was not running, nor subtract the odometer of a process now gone.
                feeCounter.resetLastEventTime();
                feeCounter.setDistLatest(ApeLocationService.totalDistance);
                // A resumed trip takes its contract mode from the saved counter, not from the
                // intent.
                isContract = feeCounter.isContractPrice();
                // if saved travel found update global travel counter
                if(AppGlobals.TPM.getTravelCounter() <= feeCounter.getTravelId().Id){
                    AppGlobals.TPM.setTravelCounter(feeCounter.getTravelId().Id +1);
                }
                // Reads back the reservation an earlier run wrote to file at the end of onCreate,
                // if there is one.
                reservation = AppGlobals.AFS.loadReservationFromFile(this);
                log.info("Loaded feecounter from file: " + feeCounter.toStringFull());
                if (isContract) {
                    this.setTitle(R.string.title_activity_contract);
                    passengersButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    extrasButton.setVisibility(View.INVISIBLE);
                    sumText.setText(feeCounter.toString() + " \u20ac");
                    if (AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
                        sumText.setVisibility(View.INVISIBLE);
                    }
                }
                if (reservation != null) {
                    log.info("Continued trip for reservation " + reservation.id + ", " + reservation.exportSystemId);
                    // Resuming a reservation trip reports order state 5 again through apecomm0.
                    AppGlobals.Comm.get("apecomm0").sendOrderStateInfoToServer(reservation.id, "5");
                    log.info("Started trip for reservation " + reservation.id + ", " + reservation.exportSystemId);

                    // The same route-point logging and customer-list wiring as for a new trip.
                    if (reservation.listType) {
                        for (int i = 0; i < this.reservation.routePoints.size(); i++) {
                            RoutePoint point = this.reservation.routePoints.get(i);
                            log.debug(String.valueOf(i+1)+ ": " + point.id +" " + point.customerName +" " +point.pointState);
                            if (point.destinationExportId != null && !point.destinationExportId.isEmpty()) continue;
                            for (int j = 0; j < this.reservation.routePoints.size(); j++) {
                                RoutePoint point2 = this.reservation.routePoints.get(j);
                                if (point.exportId.equals(point2.destinationExportId))
                                    log.debug(" * " + point2.id + " " + point2.customerName +" " + point2.pointState);
                            }
                        }
                        reservation.originalRoutePoints = reservation.routePoints;
                        customerListButton.setVisibility(View.VISIBLE);
                        customerListButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), CustomerListActivity.class);
                                intent.putExtra("reservation", reservation);
                                intent.putExtra("feeCounter", feeCounter);
                                intent.putExtra("driving", true);
                                startActivityForResult(intent, ACTIVITYRESULT_LIST);
                            }
                        });
                        Log.d("testiii","ef: "+reservation.extraFlags);
                    }


                } else {
                    if (isContract) {
                        log.info("Continued contract trip");
                    } else {
                        log.info("Continued meter trip");
                    }
                }
                // Redraws the extras the resumed counter already carries.
                drawExtras();
                // The wait label is appended so list positions line up with fee types. With three
                // fee labels, fee type 4 maps to position 3, the wait entry, and sets the counter
                // to waiting.
                List<String> feeTypeNames = FeeTable.getFeeLabels();
                feeTypeNames.add(getResources().getString(R.string.button_wait));
                if (MeterType == 1) {
                    passengersButton.setText(feeTypeNames.get(feeCounter.getFeeType() - 1));
                    if (feeCounter.getFeeType() - 1 == feeTypeNames.size() - 1) {
                        feeCounter.setWaiting(true);
                    } else {
                        feeCounter.setWaiting(false);
                    }
                }
            }
        }

        // Only non-list reservations are written to file. saveFeeCounter likewise skips writing
        // the counter for list-type reservations.
        if (reservation != null && !reservation.listType) {

            try {
                AppGlobals.AFS.writeReservationToFile(this, reservation);
                log.debug("Reservation written");
                Log.d("testiii","reservation written");
            } catch (IOException e) {
                e.printStackTrace();
                log.error("Error writing reservation file: " + e.getMessage());
                Log.d("testiii","error writing reservation");
            }
        }else{
            Log.d("testiii","not writing reservation");
        }

        // The counter gets location updates from here on. openPaymentActivity removes it, and
        // onActivityResult adds it back when the meter restarts.
        ApeLocationService.addListener(feeCounter);


        // SET HIDING SUM FUNCTIONALITY
        sumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sumText.setVisibility(View.INVISIBLE);
                hideSumButton.setVisibility(View.VISIBLE);
            }
        });

        hideSumButton.setOnClickListener(view -> {
            hideSumButton.setVisibility(View.INVISIBLE);
            sumText.setVisibility(View.VISIBLE);
        });

        if(reservation != null) {
            // A reservation whose extraFlags is 1 disables the valimaksu button.
            if (reservation.extraFlags == 1) {
                // Lock valimaksu
                Button valimaksuButton = findViewById(R.id.buttonValimaksu);
                valimaksuButton.setEnabled(false);
            }
        }

        // Setting driver info if reservation is available
        if(reservation != null){
            // An empty driver_info hides both the text and its toggle button.
            // getMunicipalCardNumber shows them again when a card number arrives.
            if(reservation.driver_info.equals("")) {
                driverInformation.setVisibility(View.INVISIBLE);
                showHideInformation.setVisibility(View.INVISIBLE);
                }
            else {
                driverInformation.setText(reservation.driver_info);
            }
        }
        else {
            driverInformation.setVisibility(View.INVISIBLE);
            showHideInformation.setVisibility(View.INVISIBLE);
            log.debug("SHOUDL BE INVISIBLE");
        }
        // Municipal related settings
        getMunicipalCardNumber();
        // The new travel is posted only inside a driver shift session, because that session's id
        // goes into the request.
        if(AppGlobals.Comm.get("apecomm0").getSessionInfo().driverShiftSession != null) {
            sendNewTravelStartedServer();
        }
    }


    /**
     * Posts the start of a travel to the driver shift through ShiftApiService, using the vehicle
     * JWT data and the session's shift id. Results and errors are only logged. Any exception while
     * building the call is caught and logged, so the meter screen carries on.
     */
    public void sendNewTravelStartedServer() {
        try {
            DallatraVehicleJwtModel vehicleJwtData = DallatraVehicleJwtModel.getJwtTokenVariables();
         //GET REQUIRED DATA FOR BODY PARAMETERES
            ApeComm.SessionInfo si = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();
            ShiftApiService shiftApiService = new ShiftApiService();
            shiftApiService.postTravel(new ShiftApiService.PostTravelCallBack() {
                @Override
                public void onSuccess(DriverShiftTravelCollection response) {
                    log.debug("DRIVER SHIFT TRAVEL COLLECTION RESPONSE SUCCESSFUL => " + response);
                }

                @Override
                public void onError(Exception error) {
                    log.debug("DRIVER SHIFT TRAVEL COLLECTION RESPONSEFailure response => " + error);
                }

                @Override
                public void onError(VolleyError error) {
                    log.debug("DRIVER SHIFT TRAVEL COLLECTION RESPONSE Failure response => " + error);
                }

            },vehicleJwtData,si.driverShiftSession.getId());
        } catch (Exception e) {
            Log.d("MeterActivity","Failed to send travel call");
        }
    }

    /**
     * Stores what onCreate needs after a recreation: the counter, the static odometer and the time
     * of saving. The restore uses that time to work out the missed seconds.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(ARG_FEECOUNTER, feeCounter);
        savedInstanceState.putFloat("totalDistance", ApeLocationService.totalDistance);
        savedInstanceState.putLong("lastTimeStamp", System.currentTimeMillis());
    }

    /**
     * Redraws the extra counts each time the screen comes back, for example after PaymentActivity
     * or the customer list.
     */
    @Override
    public void onResume() {
        super.onResume();
        drawExtras();
    }

    /**
     * Both listeners are removed because they were registered through ApeLocationService's static
     * methods and would otherwise stay in its list after this activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ApeLocationService.removeListener(this);
        ApeLocationService.removeListener(feeCounter);
        // Finishing while the flag is still true queues an unfinished-travel event. The flag is
        // then cleared, so each instance sends at most one. A rotation or a recreation by the
        // system destroys without finishing, and the trip goes on.
        if (unFinishedTravel && isFinishing()) {
            Log.wtf("unfinished travel", "THere was an unfinsihed travel");
            sendUnfinishedTravelToServer();
            unFinishedTravel = false;
        }

    }

    /**
     * Shows the fee labels plus a final wait entry. Choosing position i sets fee type i + 1, and
     * only the last position sets waiting. With labels A and B plus wait, choosing B sets fee type
     * 2 and clears waiting.
     */
    public void passengersDialog(View v) {

        final List<String> feeTypeNames = FeeTable.getFeeLabels();
        feeTypeNames.add(getResources().getString(R.string.button_wait));

        ApeAndroid.showDialogList(R.string.choose_passenger_count, feeTypeNames, this, (di, i) -> {
            passengersButton.setText(feeTypeNames.get(Integer.valueOf(String.valueOf(i))));
            if (i == feeTypeNames.size() - 1) {
                feeCounter.setWaiting(true);
            } else {
                feeCounter.setWaiting(false);
            }
            feeCounter.setFeeType(i + 1);
        });
    }

    /**
     * Lets the driver send an estimated time until available. The 3, 5 and 10 buttons send at
     * once, the plus and minus buttons edit the minutes field, and accept sends the field.
     * minuteCount is an AtomicInteger because lambdas can only capture effectively final locals,
     * and this gives them a value they can change.
     */
    public void availabilityDialog(View v) {
        AtomicInteger minuteCount = new AtomicInteger();


        minuteCount.getAndSet(0);
        Dialog ad = new Dialog(this);
        ad.setContentView(R.layout.dialog_availability);

        // All the required buttons
        Button add3 = (Button) ad.findViewById(R.id.minuteAdd3);
        Button add5 = (Button) ad.findViewById(R.id.minuteAdd5);
        Button add10 = (Button) ad.findViewById(R.id.minuteAdd10);
        Button minus5 = (Button) ad.findViewById(R.id.minus5);
        Button plus1 = (Button) ad.findViewById(R.id.plus1);
        Button minus1 = (Button) ad.findViewById(R.id.minus1);
        Button plus5 = (Button) ad.findViewById(R.id.plus5);
        Button accept = (Button) ad.findViewById(R.id.availabilityAcceptDialog);
        Button cancel = (Button) ad.findViewById(R.id.availabilityCancelDialog);

        // Required input field to addup values to
        EditText textField = (EditText) ad.findViewById(R.id.timeInMinutes);

        // Each plus or minus press reads the field again first, so typed values are kept. Typing 7
        // and pressing +5 gives 12.
        textField.setText("0");
        minus5.setOnClickListener(view -> {

            // The lower limit is checked on the field, so minus never goes below 0.
            if (minutesIn(textField) >= 5) {
                minuteCount.getAndSet(minutesIn(textField));
                minuteCount.addAndGet(-5);
                textField.setText(minuteCount.toString());
            }
        });

        minus1.setOnClickListener(view -> {

            // The same floor as minus five: at 0, minus one does nothing.
            if (minutesIn(textField) >= 1) {
                minuteCount.getAndSet(minutesIn(textField));
                minuteCount.addAndGet(-1);
                textField.setText(minuteCount.toString());
            }
        });

        plus1.setOnClickListener(view -> {
            minuteCount.getAndSet(minutesIn(textField));
            minuteCount.addAndGet(1);
            textField.setText(minuteCount.toString());
        });
        plus5.setOnClickListener(view -> {
            minuteCount.getAndSet(minutesIn(textField));
            minuteCount.addAndGet(5);
            textField.setText(minuteCount.toString());
        });

        // The preset buttons ignore the field, send their fixed value and close the dialog.
        add3.setOnClickListener(view -> {
            minuteCount.set(3);
            sendAvailabilityToServer(minuteCount.get());
            ad.cancel();
        });
        add5.setOnClickListener(view -> {
            minuteCount.set(5);
            sendAvailabilityToServer(minuteCount.get());
            ad.cancel();
        });

        add10.setOnClickListener(view -> {
            minuteCount.set(10);
            sendAvailabilityToServer(minuteCount.get());
            ad.cancel();
        });

        // Accept sends the minutes in the field, typed or set by the +/- buttons.
        accept.setOnClickListener(view -> {
            sendAvailabilityToServer(minutesIn(textField));
            ad.cancel();
        });
        cancel.setOnClickListener(view -> {
            ad.cancel();
        });

        ad.show();
    }

    /** The minutes in the field; an empty field counts as 0. */
    private static int minutesIn(EditText field) {
        return field.getText().length() == 0 ? 0 : Integer.parseInt(field.getText().toString());
    }

    /**
     * Turns a minute offset into an absolute time from the current local clock: at 14:00 with 5
     * minutes, the estimated time is 14:05. The post carries the session's CarId, with the vehicle
     * JWT as the api_key header. Both callbacks are empty.
     */
    public void sendAvailabilityToServer(int minuteCount) {
        // Get current time
        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.MINUTE, minuteCount);
        Date targetTime = currentTime.getTime();

        DallatraVehicleJwtModel vehicleJwtData = DallatraVehicleJwtModel.getJwtTokenVariables();


        VehicleApi vApi = new VehicleApi();
        vApi.setBasePath("https://server.example");
        // requireNonNull throws NullPointerException when there is no JWT data, so no request is
        // made.
        vApi.addHeader("api_key", Objects.requireNonNull(vehicleJwtData).getJwt().toString());

        VehicleAvailabilityPost availabilityTime = new VehicleAvailabilityPost();
        availabilityTime.setEstimatedTime(targetTime);

        // Body parameter car id
        ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
        availabilityTime.setVehicleId(si.CarId);


        vApi.vehiclePostNextEstimatedAvailabilityPost(availabilityTime,
                response -> {

                },
                error -> {
                }
        );
    }

    /**
     * Adds one unit of the chosen extra and shows its count with the tax-converted unit price, for
     * example 2x3,50€ in a locale that uses decimal commas.
     */
    public void extrasDialog(View v) {
        List<String> extraList = FeeTable.getExtraLabels();
        ApeAndroid.showDialogList(R.string.choose_extra, extraList, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                int count = feeCounter.AddExtra(i);
                float unitPrice = feeCounter.ConvertTaxpercent(feeCounter.getExtra(i).unitPrice);
                if (count > 0) {
                    String txt = count + "x" + String.format(Locale.getDefault(), "%.2f", unitPrice) + "\u20ac";
                    extraTexts[i].setText(txt);
                    extraImages[i].setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Removes one unit of the extra at index and rewrites its row. Once the count is 0 or less,
     * the row text is cleared and the remove image hidden. The unit price is read before the
     * subtraction.
     */
    public void removeExtra(int index) {
        float unitPrice = feeCounter.ConvertTaxpercent(feeCounter.getExtra(index).unitPrice);

        int count = feeCounter.SubstractExtra(index);
        String txt = count + "x" + String.format(Locale.getDefault(), "%.2f", unitPrice) + "\u20ac";
        extraTexts[index].setText(txt);
        if (count <= 0) {
            extraImages[index].setVisibility(View.INVISIBLE);
            extraTexts[index].setText("");
        }

    }

    /**
     * Rebuilds the rows of the extras whose count is positive, using the counter's state. Rows at
     * 0 are left as they are, so only removeExtra clears them. Position i in the counter's extras
     * must match position i in the view arrays.
     */
    private void drawExtras() {

        FeeCounter.Extra[] extrarray = feeCounter.getExtras();
        for (int i = 0; i < extrarray.length; i++) {
            if (extrarray[i].count > 0) {
                float unitPrice = feeCounter.ConvertTaxpercent(feeCounter.getExtra(i).unitPrice);
                String txt = extrarray[i].count + "x" + String.format(Locale.getDefault(), "%.2f", unitPrice) + "\u20ac";
                extraTexts[i].setText(txt);
                extraImages[i].setVisibility(View.VISIBLE);

            }
        }


    }

    /**
     * Switches the counter between running and stopped. onActivityResult sets the button back to
     * unchecked whenever it restarts the counter.
     */
    public void onPauseButtonClicked(View view) {
        // If is contract price, onPauseButton is locked

        if (feeCounter.isPaused()) {
            feeCounter.Start();
        } else {
            feeCounter.Stop();
        }
    }

    /**
     * Opens payment without ending the trip. Any valimaksu result restarts the meter.
     */
    public void onValimaksuClicked(View v) {
        this.openPaymentActivity(ACTIVITYRESULT_VALIMAKSU);
    }

    /**
     * For a list-type reservation, payment opens at once only when every route point is done;
     * otherwise a confirmation dialog asks first. A point with a destinationExportId blocks
     * payment in state 3 or 0. A point without one blocks only in state 0.
     */
    public void onStopMeter(View v) {
        boolean listOk = true;
        if (reservation != null) {
            if (reservation.listType) {
                for (int i = 0; i < reservation.routePoints.size(); i++) {
                    if (!reservation.routePoints.get(i).destinationExportId.isEmpty()) {
                        if (reservation.routePoints.get(i).pointState.equals("3") || reservation.routePoints.get(i).pointState.equals("0"))
                            listOk = false;
                    } else if (reservation.routePoints.get(i).destinationExportId.isEmpty()) {
                        if (reservation.routePoints.get(i).pointState.equals("0")) listOk = false;
                    }
                }
                if (listOk) {
                    openPaymentActivity(ACTIVITYRESULT_LOPPUMAKSU);
                } else {
                    ApeAndroid.showDialog2Input("Huom!", "Ajolista ei valmis! Haluatko jatkaa maksutapahtumaan?", this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPaymentActivity(ACTIVITYRESULT_LOPPUMAKSU);
                        }
                    });
                }
            } else {
                openPaymentActivity(ACTIVITYRESULT_LOPPUMAKSU);
            }
        } else {
            openPaymentActivity(ACTIVITYRESULT_LOPPUMAKSU);
        }
    }

    /**
     * Stops the meter and opens the payment activity with the given request code
     */
    private void openPaymentActivity(int act) {

        // The counter is stopped and detached before it is handed over, so no location update
        // changes the fare while payment is open. onActivityResult attaches the counter that comes
        // back.
        feeCounter.Stop();
        ApeLocationService.removeListener(feeCounter);
        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
        if (reservation != null) {
            intent.putExtra("reservation", reservation);
        }
        intent.putExtra("feeCounter", feeCounter);

        startActivityForResult(intent, act);
    }

    /**
     * Branches on the request code. A list result replaces the reservation. A payment result
     * replaces the counter with the one PaymentActivity returns, then either ends the trip or
     * restarts the meter. A reservation-change result either drops the reservation or takes the
     * new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTIVITYRESULT_LIST) {
            this.reservation = (Reservation) intent.getSerializableExtra("reservation");
        } else if (requestCode == ACTIVITYRESULT_LOPPUMAKSU || requestCode == ACTIVITYRESULT_VALIMAKSU) {
            this.feeCounter = (FeeCounter)intent.getSerializableExtra("feeCounter");

            // resultCode 0 is Activity.RESULT_CANCELED. Only a contract trip whose amount is still
            // 0 takes this early exit.
            if (feeCounter.getContractAmount() == 0 && isContract && resultCode == 0) {
                // Allows to unpause contract price drive if canceling payment from payment activity
                feeCounter.setPaused(false);
                feeCounter.Start();
                pauseButton.setChecked(false);
                this.sumText.setText(this.feeCounter.toString() + " \u20ac");
                ApeLocationService.addListener(feeCounter);
                return;
            }
            if (requestCode == ACTIVITYRESULT_LOPPUMAKSU) {
                // Less than one cent left counts as fully paid. With 0.004 remaining the trip
                // ends; with 0.02 the meter restarts below.
                if (this.feeCounter.getAmountRemaining() < 0.01f) {
                    // Resets the static nonProfitDistance so the next trip starts it from 0.
                    ApeLocationService.nonProfitDistance = 0;


                    ID travelActualId = feeCounter.getTravelId();

                    if (reservation != null) {
                        // A reservation with an empty exportSystemId is reported as order state 6,
                        // and its stored order file is deleted. A reservation with an export id is
                        // reported as finished, with depart time, end time and distance, and its
                        // id goes into completed_reservations.
                        if (reservation.exportSystemId.equals("")) {
                            AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "6");

                            AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);

                        } else {
                            AppGlobals.Comm.get(reservation.apecomm).sendReservationFinishedToServer(reservation.exportSystemId, feeCounter.getDepartTime(), feeCounter.getEndTime(), feeCounter.getTripDistance());
                            // add to completed_reservations to db
                            AppGlobals.Database.getDatabase().execSQL("REPLACE INTO completed_reservations('completed_export_system_id') VALUES (?)", new Object[]{reservation.exportSystemId});
                        }

                        // The travel event is typed sopimus for list-type or contract trips and
                        // normaali otherwise. It is queued as travel_ plus the travel id through
                        // the reservation's own connection.
                        String all = AppGlobals.TPM.createTravelEvent(travelActualId, feeCounter.getDepartTime(), new Date(), feeCounter.getTripDistance(), AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, (reservation.listType || isContract ? "sopimus" : "normaali"), reservation.id, reservation.exportSystemId, feeCounter.getStartLat(), feeCounter.getStartLon());
                        reservation.setState("2");
                        AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", travelActualId.Id + "", all);
                    } else {
                        // Construct TRAVEL_EVENT XML string
                        String all = AppGlobals.TPM.createTravelEvent(travelActualId, feeCounter.getDepartTime(), new Date(), feeCounter.getTripDistance(), AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, (isContract ? "sopimus" : "normaali"), feeCounter.getActiveOrder(), "", feeCounter.getStartLat(), feeCounter.getStartLon());
                        // Queue file contents to server
                        AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", travelActualId.Id + "", all);

                    }

                    // The trip is over, so the mailbox flag captured in onCreate is restored.
                    if (AppGlobals.Mailbox != null) {
                        AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
                    }
                    // When ENABLE_EXTERNAL_TDS_STATE_CONTROL is true, order acceptance and car
                    // state are not changed here.
                    if (AppGlobals.TDS != null && !AppGlobals.Conf.optBoolean("ENABLE_EXTERNAL_TDS_STATE_CONTROL", false)) {
                        AppGlobals.TDS.setAcceptingOrders(true);
                        AppGlobals.TDS.setCarState(TDS.CAR_AVAILABLE);
                    }

                    // Travel is finished and saved to the server => delete file from memory
                    String key = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
                    // The key is UserId_CarRegNumber_departTimeMillis. The cancel and no-show
                    // paths build the same key, and sendUnfinishedTravelToServer uses it as the
                    // file name.
                    AppGlobals.AFS.deleteSavedTravelInfo(key);

                    // Cleared before finish() so that onDestroy does not also queue an unfinished
                    // travel.
                    unFinishedTravel = false;
                    finish();
                    return;
                }
            }

            // Any payment result that did not end the trip restarts the meter. The last event time
            // is reset first, as for a resumed trip.
            feeCounter.resetLastEventTime();
            feeCounter.setPaused(false);
            feeCounter.Start();
            pauseButton.setChecked(false);
            this.sumText.setText(this.feeCounter.toString() + " \u20ac");
            ApeLocationService.addListener(feeCounter);
        } else if (requestCode == ACTIVITYRESULT_CHANGE_RESERVATION) {
            // RESULT_NEW_RESERVATION drops the reservation and the active order. RESULT_OK takes
            // the returned reservation, its id as the active order and its contractPrice as the
            // contract amount. Any other result changes nothing.
            if (resultCode == RESULT_NEW_RESERVATION) {
                // Was convoy driving, remove reservation
                this.reservation = null;
                this.feeCounter.setActiveOrder(null);
            } else if (resultCode == RESULT_OK) {
                this.reservation = (Reservation) intent.getSerializableExtra("reservation");
                this.feeCounter.setActiveOrder(this.reservation.id);
                this.feeCounter.setContractAmount(this.reservation.contractPrice);
            }
        }
    }

    /**
     * A periodic refresh from the base class that acts only without a GPS fix. It then shows the
     * speed as 0, advances the counter through updateNoFix, redraws the display and saves the
     * counter. With a fix, update() does this work as the location listener. Exceptions are only
     * logged.
     */
    @Override
    protected void updateBGStuff() {
        super.updateBGStuff();

        try {

            if (!ApeLocationService.hasGPSFix) {
                ApeLocationService.currentSpeed = 0;
                feeCounter.updateNoFix();
                speedText.setText(String.valueOf((int) ApeLocationService.currentSpeed) + " km/h");
                if (!isContract) {
                    speedText.setTextColor(Color.parseColor("#ffd70000"));
                }
                // The distance is cut to one decimal, not rounded: 12.37 km shows as 12.3 km.
                double distanceNum = Math.floor(feeCounter.getTripDistance() * 10.0) / 10.0;
                distanceText.setText(distanceNum + " km");
                sumText.setText(feeCounter.toString() + " \u20ac");
                // A tax percent of 0 shows the ALV 0 % note. Any other rate removes the note with
                // GONE.
                if (this.feeCounter.getTaxPercent() == 0) {
                    alvText.setVisibility(View.VISIBLE);
                    alvText.setText("(ALV 0 %)");
                } else {
                    alvText.setVisibility(View.GONE);
                }
                saveFeeCounter();
                drawExtras();
            }
        } catch (Exception e) {
            log.debug("meteractivity bgtimer", e);
        }
    }

    /**
     * The ApeLocationService callback. It saves the counter, redraws speed, distance, sum and the
     * tax note, and sends the floored sum when it changes. On metered trips the speed colour shows
     * whether the speed has reached the counter's crossover speed.
     */
    @Override
    public void update() {
        // Save FeeCounter
        saveFeeCounter();
        speedText.setText(String.valueOf((int) ApeLocationService.currentSpeed) + " km/h");
        if (!isContract) {

            // A speed exactly at the crossover speed takes the first colour, because the test is
            // >=.
            if (ApeLocationService.currentSpeed >= feeCounter.getCrossoverSpeed())
                speedText.setTextColor(Color.parseColor("#ff00d700"));

            else {
                speedText.setTextColor(Color.parseColor("#ffd70000"));

            }
        }
        double distanceNum = Math.floor(feeCounter.getTripDistance() * 10.0) / 10.0;
        distanceText.setText(distanceNum + " km");
        sumText.setText(feeCounter.toString() + " \u20ac");

        if (this.feeCounter.getTaxPercent() == 0) {
            alvText.setVisibility(View.VISIBLE);
            alvText.setText("(ALV 0 %)");
        } else {
            alvText.setVisibility(View.GONE);
        }

        // round down to whole euros
        float current_sum = (float) Math.floor(feeCounter.getAmountRemaining());


        // For example, 12.80 and then 12.95 both floor to 12, so only one send happens; 13.05
        // floors to 13 and sends again.
        if (previous_sum != current_sum) {
            previous_sum = current_sum;
            int use_stripe = 0;
            AppGlobals.Comm.get("apecomm0").sendRtVALUES(current_sum, use_stripe, feeCounter.getTripDistance());
        }
        drawExtras();
    }

    /**
     * Opens CounterDebug for the live counter. The counter object goes through a static setter,
     * and its debug string through the intent.
     */
    public void counterDebug(View view) {
        CounterDebug.setCounterToInspect(feeCounter);
        Intent intent = new Intent(getApplicationContext(), CounterDebug.class);
        intent.putExtra("debug", feeCounter.toStringDbg());
        startActivity(intent);
    }

    // Do not let back button to stop the activity
    // override hardware back button and do nothing
    @Override
    public void onBackPressed() {
    }



    // Actions, like bulletins and Linjakilpi
    public void onActionsClicked(View view){
        // The actions dialog is built anew each time it opens, so the enabled states follow the
        // current configuration, reservation and active order.
        Dialog dialogActions = new Dialog(this);
        dialogActions.setTitle(R.string.actions);
        dialogActions.setContentView(R.layout.dialog_meter_actions);
        dialogActions.show();

        // The configuration flags disable buttons, but their click listeners are still attached. A
        // disabled view does not get clicks.
        if(!AppGlobals.Conf.optBoolean("enableBulletins")) dialogActions.findViewById(R.id.meter_actions_bulletin).setEnabled(false);
        if(!AppGlobals.Conf.optBoolean("enableLinjakilpi")) dialogActions.findViewById(R.id.meter_actions_linjakilpi).setEnabled(false);
        if(!AppGlobals.Conf.optBoolean("enableLineDrive")) dialogActions.findViewById(R.id.meter_actions_linedrive).setEnabled(false);

        dialogActions.findViewById(R.id.meter_actions_stationinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), StationInfoActivity.class));
            }
        });
        dialogActions.findViewById(R.id.meter_actions_openorders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), OpenOrdersActivity.class));
            }
        });
        dialogActions.findViewById(R.id.meter_actions_preorders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PreOrdersActivity.class));
            }
        });

        String cancelNote = "";
        // List-type trips disable line drive and add a note to the cancel confirmation text.
        if (reservation != null && reservation.listType) {
            cancelNote = " " + getString(R.string.cancel_trip_list);
            dialogActions.findViewById(R.id.meter_actions_linedrive).setEnabled(false);
        }

        // With enableCancelTrip off, the cancel button is hidden but keeps its space in the
        // layout.
        if (!AppGlobals.Conf.optBoolean("enableCancelTrip"))
            dialogActions.findViewById(R.id.meter_actions_cancel_trip).setVisibility(View.INVISIBLE);
        else {
            String finalCancelNote = cancelNote;
            dialogActions.findViewById(R.id.meter_actions_cancel_trip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A confirmed cancel detaches both listeners, deletes the saved travel,
                    // restores the mailbox flag and sets the car on break. Unlike the other
                    // endings, it sends no travel event and no order state and does not turn order
                    // acceptance back on.
                    ApeAndroid.showDialog2Input(getResources().getString(R.string.cancel_trip), getResources().getString(R.string.cancel_trip_confirmation) + finalCancelNote, MeterActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {

                            String key = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();

                            // Remove location services from meter activity
                            ApeLocationService.removeListener(MeterActivity.this);
                            ApeLocationService.removeListener(feeCounter);

                            // Delete saved travel info

                            AppGlobals.AFS.deleteSavedTravelInfo(key);

                            // Clearing the flag stops onDestroy from queuing an unfinished travel
                            // for a cancelled trip.
                            unFinishedTravel = false;
                            di.dismiss();
                            dialogActions.dismiss();
                            if (AppGlobals.Mailbox != null) {
                                AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
                            }
                            if (AppGlobals.TDS != null) {
                                AppGlobals.TDS.setCarState(TDS.CAR_ON_BREAK);
                            }
                            finish();
                        }
                    });

                }
            });
        }

        dialogActions.findViewById(R.id.meter_actions_trip_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With hidePrices set, the contract price and discount are left out. The discount
                // is the counter's factor multiplied by 100.
                String infotext;
                if (AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
                    infotext = "ID: " + reservation.id + "\n" + "Asiakas: " + reservation.customerName + "\n" + "Puh: " + reservation.customerPhone + "\n" + "Henkilöt: " + reservation.customerCount + "\n" + "Noutoaika: " + reservation.dueDate + "\n" + "Nouto: " + reservation.address + "\n" + "Kohde: " + reservation.info + "\n" + "Selite: " + reservation.selite + "\n" + "Laskutuslupa: " + (reservation.billing == false ? "Ei" : "Kyllä");
                } else {
                    infotext = "ID: " + reservation.id + "\n" + "Asiakas: " + reservation.customerName + "\n" + "Puh: " + reservation.customerPhone + "\n" + "Henkilöt: " + reservation.customerCount + "\n" + "Noutoaika: " + reservation.dueDate + "\n" + "Nouto: " + reservation.address + "\n" + "Kohde: " + reservation.info + "\n" + "Selite: " + reservation.selite + "\n" + "Sopimus: " + reservation.contractPrice + "\n" + "Alennus-%: " + (feeCounter.getDiscount() * 100f) + "\n" + "Laskutuslupa: " + (reservation.billing == false ? "Ei" : "Kyllä");
                }
                ApeAndroid.showDialogOk(getResources().getString(R.string.trip_info), infotext, MeterActivity.this
                );
            }
        });
        dialogActions.findViewById(R.id.meter_actions_bulletin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeterActivity.this, BulletinsActivity.class));
            }
        });
        dialogActions.findViewById(R.id.meter_actions_linjakilpi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), LinjakilpiActivity.class));
            }
        });

        dialogActions.findViewById(R.id.meter_actions_drivelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reservation list with the meterActions flag and does not wait for a
                // result.
                Intent i = new Intent(MeterActivity.this, ReservationListActivity.class);
                i.putExtra("meterActions", true);
                startActivity(i);
            }
        });
        dialogActions.findViewById(R.id.meter_actions_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogActions.cancel();
            }
        });

        dialogActions.findViewById(R.id.meter_actions_change_reservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens for a result handled under ACTIVITYRESULT_CHANGE_RESERVATION.
                // meterdrive is true when the counter is not a contract price.
                Intent intent = new Intent(MeterActivity.this, ReservationListActivity.class);
                intent.putExtra("meterdrive", !feeCounter.isContractPrice());
                intent.putExtra("changeReservation", true);
                if (reservation != null)
                    intent.putExtra("reservationId", reservation.id);
                intent.putExtra("beginningTrip", true);
                startActivityForResult(intent, ACTIVITYRESULT_CHANGE_RESERVATION);
                dialogActions.dismiss();
            }
        });

        dialogActions.findViewById(R.id.meter_actions_nameboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNameBoardClicked();
                dialogActions.dismiss();
            }
        });
        if (reservation != null) {
            // List-type trips cannot change their reservation from here.
            if (reservation.listType) dialogActions.findViewById(R.id.meter_actions_change_reservation).setEnabled(false);
        }
        // Without an active order or its reservation (a trip resumed after the app died has only
        // the order) the trip info button is disabled, because its handler reads the reservation.
        if (feeCounter.getActiveOrder() == null || reservation == null)
            dialogActions.findViewById(R.id.meter_actions_trip_info).setEnabled(false);


        // Navigation goes to the end coordinates as lat,lon unless either one is the string 0, and
        // then to the info text. List-type and reservation-less trips, or an empty info text,
        // leave the button disabled.
        String navigationTarget = "";
        if (reservation != null && !reservation.listType) {

            if (!reservation.endLat.equals("0") && !reservation.endLon.equals("0")) {
                navigationTarget = reservation.endLat + "," + reservation.endLon;
            } else if (!reservation.info.isEmpty()) {
                navigationTarget = reservation.info;
            }
        }
        if (navigationTarget.isEmpty()) {
            dialogActions.findViewById(R.id.meter_actions_navi_button).setEnabled(false);
        } else {
            String finalTarget = navigationTarget;
            dialogActions.findViewById(R.id.meter_actions_navi_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launches the navigation URI in the Maps app by class name. resolveActivity
                    // returns null when no installed activity matches, and then only a toast
                    // appears.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + finalTarget));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        dialogActions.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Navigointisovellusta ei löytynyt!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    /**
     * Builds an unfinished-travel event with the amount still owed, the start position and the
     * service's current position. It is queued as travel_ under the same
     * UserId_CarRegNumber_departTime name that keys the saved travel. It always goes through
     * apecomm0, even when the reservation names another connection.
     */
    private void sendUnfinishedTravelToServer() {

        ApeComm.SessionInfo uInfo = AppGlobals.Comm.get("apecomm0").getSessionInfo();
        String filename = uInfo.UserId + "_" + uInfo.CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
        // Construct TRAVEL_EVENT XML string
        String travelData = AppGlobals.TPM.createUnfinishedTravelEvent(filename, feeCounter.getDepartTime(), new Date(), feeCounter.getAmountRemaining(), feeCounter.getTripDistance(), AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, (isContract ? "sopimus" : "normaali"), (reservation == null ? "" : reservation.id), feeCounter.getStartLat(), feeCounter.getStartLon(), ApeLocationService.latitude, ApeLocationService.longitude);


        // Queue file contents to server
        AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", filename, travelData);
    }

    /**
     * Asks for name board text and a colour, then opens SignActivity with both. Empty or blank
     * text only shows a toast and keeps the dialog open. The colour is read from the checked radio
     * button's background, which must be a ColorDrawable for the cast to work.
     */
    public void onNameBoardClicked() {
        Dialog myDialog = new Dialog(this);
        myDialog.setTitle(this.getString(R.string.give_nameboard_text));
        myDialog.setContentView(R.layout.dialog_nameboard);
        Button okBtn = myDialog.findViewById(R.id.nameboard_ok);
        Button cancelBtn = myDialog.findViewById(R.id.nameboard_cancel);
        EditText text = myDialog.findViewById(R.id.nameboard_text);
        RadioGroup colors = myDialog.findViewById(R.id.nameboard_colors);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (text.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MeterActivity.this, R.string.empty_text_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                RadioButton btn = myDialog.findViewById(colors.getCheckedRadioButtonId());
                int color = ((ColorDrawable) btn.getBackground()).getColor();
                Intent intent = new Intent(MeterActivity.this, SignActivity.class);
                intent.putExtra("nameboardText", text.getText().toString());
                intent.putExtra("textColor", color);
                startActivity(intent);
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * After confirmation, it reports order state 9, deletes the stored order, queues a travel
     * event with an empty export id and sets the reservation state to 2. It then restores the
     * mailbox flag and order acceptance and deletes the saved travel before finishing. It reads
     * reservation without a null check.
     */
    public void onNoShowClicked(View view) {
        ApeAndroid.showDialog2Input(this.getString(R.string.no_show), this.getString(R.string.no_show_message), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                ID travelActualId = feeCounter.getTravelId();
                AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "9");
                AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);
                String all = AppGlobals.TPM.createTravelEvent(travelActualId, feeCounter.getDepartTime(), new Date(), feeCounter.getTripDistance(), AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, (isContract ? "sopimus" : "normaali"), reservation.id, "", feeCounter.getStartLat(), feeCounter.getStartLon());
                reservation.setState("2");
                AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", travelActualId.Id + "", all);
                if (AppGlobals.Mailbox != null) {
                    AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
                }
                if (AppGlobals.TDS != null) {
                    AppGlobals.TDS.setAcceptingOrders(true);
                }
                String key = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
                AppGlobals.AFS.deleteSavedTravelInfo(key);
                unFinishedTravel = false;
                finish();
            }
        });
    }

    private void saveFeeCounter() {
        // Write FeeCounter to disk on every WRITE_FEECOUNTER_INTERVAL'th call
        try {
            // The countdown also runs while the counter is paused, so after a pause it sits at or
            // below 0 and the first unpaused call writes at once. With the interval at 5, calls
            // one to four only count down, and call five writes and resets.
            feeCounterWriteCounter--;
            if (!feeCounter.isPaused() && feeCounterWriteCounter <= 0) {
                // Write to disk only if normal meter or contract and not convoy, also if not paused

                if(reservation != null && reservation.listType){
                    // List-type reservations are never written, but the countdown is still reset.
                    Log.d("testiii","listtype reservation, no writing");
                }else {
                    AppGlobals.AFS.writeFeeCounterToFile(this, feeCounter);
                    Log.d("testiii","write feecounter");
                }

                feeCounterWriteCounter = WRITE_FEECOUNTER_INTERVAL;
            }else{
                if (feeCounter.isPaused()) Log.d("testiii", "feecounter paused");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // SHOW MODAL IF THE NO SHOW BUTTON IS PRESSED
    public void NoShowNormal(View view) {
        // SET THE DRIVING PAUSED WHILE MODAL IS SHOWN
        feeCounter.setPaused(true);

        // Unlike onNoShowClicked, this pauses the counter while asking, reports order state 11 and
        // sets the reservation state to 11. Cancel only unpauses the counter.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.no_show);
        builder.setMessage(R.string.no_show_message_new);

        // Set up the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            //FINSISH THE TRAVEL AND SEND TO SERVER.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ID travelActualId = feeCounter.getTravelId();
                AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "11");
                AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);
                String travelFinished = AppGlobals.TPM.createTravelEvent(travelActualId, feeCounter.getDepartTime(), new Date(), feeCounter.getTripDistance(), AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, (isContract ? "sopimus" : "normaali"), reservation.id, "", feeCounter.getStartLat(), feeCounter.getStartLon());
                reservation.setState("11");
                AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", travelActualId.Id + "", travelFinished);
                if (AppGlobals.Mailbox != null) {
                    AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
                }
                if (AppGlobals.TDS != null) {
                    AppGlobals.TDS.setAcceptingOrders(true);
                }
                Log.wtf("feeCOunter",AppGlobals.AFS.listFiles());
                String key = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
                AppGlobals.AFS.deleteSavedTravelInfo(key);
                unFinishedTravel = false;
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            //ONLY CANCEL THE DIALOG AND UNPAUSE THE FEE COUNTER
            @Override
            public void onClick(DialogInterface dialog, int which) {
                feeCounter.setPaused(false);
                dialog.cancel();
            }
        });
        //SHOW THE DIALOG
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fetches the municipal card for the reservation's customerId. The result is placed as
     * Korttinumero: plus the number before the existing driver info, and the text and its toggle
     * are made visible. Nothing happens without a reservation or customerId, and errors are only
     * logged. Each success prepends again; the digest handler resets the text before it calls
     * this.
     */
    private void getMunicipalCardNumber(){

        // check if reservation is null, then no show icon
        if(reservation != null){
            if(reservation.customerId!= null) {
                DallatraVehicleJwtModel vehicleJwtData = DallatraVehicleJwtModel.getJwtTokenVariables();

                InternalApi vApi = new InternalApi();
                vApi.setBasePath("https://server.example");
                vApi.addHeader("api_key", Objects.requireNonNull(vehicleJwtData).getJwt().toString());
                    vApi.municipalCardNumberAPEGet(reservation.customerId, new Response.Listener<MunicipalCardNumber>() {
                        @Override
                        public void onResponse(MunicipalCardNumber response) {
                            reservation.municipalCardNumber = response;
                            driverInformation.setText("Korttinumero:" + response.getCardNumber() + "\n" + driverInformation.getText());

                            driverInformation.setVisibility(View.VISIBLE);
                            showHideInformation.setVisibility(View.VISIBLE);

                            Log.wtf("cardtest", "card response: " + response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            log.error("Error getting municipal card info: " + error.toString());
                        }
                    });


            }
        }
    }

    /**
     * Gives every connection a handler for order digests. Each ORDER is copied into its own
     * document and tagged with _APE_DISCOUNT, _APECOMM (the connection name) and DRIVER_INFO. It
     * is stored as order_ID_comm.sto once any older copy is deleted. The order that matches the
     * active order updates the contract amount and the driver info. A mailbox message is created
     * when at least one order was saved.
     */
    private void setOrderDigestHandler() {

        for (ApeComm comm : AppGlobals.Comm.values()) {
            comm.setOrdersDigestHandler(new IApeCommHandler() {
                @Override
                public void handleGetOrdersDigest(String digest) {
                    try {

                        Log.d("MeterActivity", "HANDLING RESERVATIONLIST ORDER DIGEST");

                        // Parse all orders from XML and write them to disk
                        DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The digest is parsed by AFS.readXmlDocument; the builder db is used only
                        // to create the per-order documents.
                        Document doc = AppGlobals.AFS.readXmlDocument(digest);

                        int orderCount = 0;
                        NodeList nl = doc.getElementsByTagName("ORDER");
                        for (int i = 0; i < nl.getLength(); i++) {
                            Document singleOrder = db.newDocument();
                            // cloneNode(true) copies the whole ORDER subtree, and adoptNode moves
                            // the copy into the new document so that it can be appended there.
                            Node importedOrderNode = singleOrder.adoptNode(nl.item(i).cloneNode(true));
                            singleOrder.appendChild(importedOrderNode);
                            // Put discount percentage from .conf to order XML object so later FeeCounter can be constructed with discount
                            // meterDiscount is int in .conf file
                            Log.d("MeterActivity", "Handling order: " + singleOrder.getElementsByTagName("ID").item(0).getTextContent());
                            int meterDiscount = AppGlobals.Conf.optInt("meterDiscount");
                            Element meterDiscountTag = singleOrder.createElement("_APE_DISCOUNT");
                            meterDiscountTag.setTextContent(String.valueOf(meterDiscount));

                            singleOrder.getDocumentElement().appendChild(meterDiscountTag);

                            Element apecommClass = singleOrder.createElement("_APECOMM");
                            apecommClass.setTextContent(comm.getCommName());

                            singleOrder.getDocumentElement().appendChild(apecommClass);

                            // DRIVERS_INFO is copied into a DRIVER_INFO element, the tag read
                            // below. An order without DRIVERS_INFO gets an empty one.
                            Node driversInfo = singleOrder.getDocumentElement().getElementsByTagName("DRIVERS_INFO").item(0);
                            Element driverInfo = singleOrder.createElement("DRIVER_INFO");
                            driverInfo.setTextContent(driversInfo == null ? "" : driversInfo.getTextContent());
                            singleOrder.getDocumentElement().appendChild(driverInfo);

                            // Delete the stored copy of this order from disk so it is saved again
                            String[] files = AppGlobals.AFS.storageListFiles("order_");
                            for (int k = 0; k < files.length; k++) {
                                Log.d("MeterActivity", files[k]);
                                if (files[k].equals("order_" + singleOrder.getElementsByTagName("ID").item(0).getTextContent() + "_" + comm.getCommName() + ".sto")) {
                                    AppGlobals.AFS.deleteFile(files[k]);
                                    Log.d("MeterActivity", "Deleting order " + files[k] + " from disk");
                                }
                            }
                            // An order still on disk under this ID and connection is not saved
                            // again and is not counted.
                            if (!AppGlobals.AFS.storageFileExists("order_", singleOrder.getElementsByTagName("ID").item(0).getTextContent(), comm.getCommName())) {

                                AppGlobals.AFS.storageSaveFile("order_", singleOrder.getElementsByTagName("ID").item(0).getTextContent(), singleOrder, comm.getCommName());
                                Log.d("MeterActivity", "Saving order " + singleOrder.getElementsByTagName("ID").item(0).getTextContent() + " to disk");
                                orderCount += 1;
                            }
                            // For the active order, the contract price is read back from the
                            // stored file's SOPIMUS_HINTA. Float.parseFloat throws on a missing or
                            // non-numeric value; the outer catch logs it, and the remaining orders
                            // are skipped.
                            if(singleOrder.getElementsByTagName("ID").item(0).getTextContent().equals(feeCounter.getActiveOrder())){
                                Document temp = AppGlobals.AFS.storageOpenXmlFile("order_"+singleOrder.getElementsByTagName("ID").item(0).getTextContent() + "_" + comm.getCommName() + ".sto");


                                float price = Float.parseFloat(temp.getElementsByTagName("SOPIMUS_HINTA").item(0).getTextContent());
                                feeCounter.setContractAmount(price);
                                // View changes are posted with runOnUiThread because Android views
                                // may only be changed on the UI thread.
                                MeterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        driverInformation.setText(temp.getElementsByTagName("DRIVER_INFO").item(0).getTextContent());
                                        getMunicipalCardNumber();
                                    }
                                });
                            }
                        }
                        // A count of 1 uses the first message text; any higher count uses the
                        // second.
                        if (orderCount > 0) {
                            log.info("Offline orders added: " + orderCount);
                            if (orderCount == 1) {
                                AppGlobals.Mailbox.createMessage(orderCount + " tilaus lisätty/päivitetty.");
                            } else {
                                AppGlobals.Mailbox.createMessage(orderCount + " tilausta lisätty/päivitetty.");
                            }
                        }
                    } catch (Exception e) {
                        log.error("ordersDigest " + e.getMessage(), e);
                    }
                }
            });
        }

    }

}
