/*
 * Checks the REST side of a driver's shift against app.http. Login obtains a vehicle token and
 * opens a shift, breaks are recorded on that shift, and logout closes it after the end kilometres
 * are typed. An expired token leaves no shift until the token check renews it, and logout still
 * closes the main screen when the REST server is down. A meter trip reports its travel and the
 * car's next availability, and the car configuration the app applies after login is checked too.
 * Most assertions read back the JSON records that app.http.rest stored, keyed by shift or car id.
 */
package fi.dallatra.ape.rest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.TDS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import standin.HttpStandIn;

import static android.os.Looper.getMainLooper;
import static fi.dallatra.ape.AppDriver.session;
import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shift, vehicle and internal REST calls and the car configuration as the app makes them after the
 * driver's login, against the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestShiftTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // driverOnBreak is static and outlives the test, so it is reset here before the next test
        // logs in.
        MainActivity.driverOnBreak = false;
        app.stop();
    }

    /** Confirms the logout and types the end kilometres the company asks for. */
    private static void confirmLogout(MainActivity main) {
        shadowOf(getMainLooper()).idle(); // messages that came with the login are shown first
        // logOut takes a view argument it is given null for here. The latest dialog is then the
        // logout confirmation, and after confirming and idling it is the kilometre dialog.
        main.logOut(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog km = ShadowDialog.getLatestDialog();
        ((EditText) km.findViewById(R.id.logout_kms_value)).setText("1620");
        km.findViewById(R.id.logout_kms_ok).performClick();
    }

    @Test
    public void loginGetsTokenAndOpensShift() throws Exception {
        app.login();
        // The session's shift object is set once the shift post is answered; until then the stored
        // shifts cannot be compared with it.
        waitFor("shift opened", () -> session().driverShiftSession != null);
        List<JsonObject> shifts = app.http.rest.shifts();
        assertEquals(1, shifts.size());
        assertEquals(session().driverShiftSession.getId().intValue(), shifts.get(0).get("id").getAsInt());
        assertEquals(12, shifts.get(0).get("carId").getAsInt());
        assertEquals(1001, shifts.get(0).get("driverId").getAsInt());
        assertEquals(1500f, shifts.get(0).get("startKilometers").getAsFloat(), 0f);
        // The token's tmc id, 12, equals the carId the shift was opened for.
        assertEquals(Integer.valueOf(12), DallatraVehicleJwtModel.getJwtTokenVariables().getTmcId());
    }

    @Test
    public void breakIsRecordedOnTheShift() throws Exception {
        MainActivity main = app.login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        // Breaks are stored per shift, so the shift's id is needed to look them up.
        int shiftId = session().driverShiftSession.getId();
        main.findViewById(R.id.main_break).performClick();
        waitFor("break started", () -> MainActivity.driverOnBreak);
        assertEquals(TDS.CAR_ON_BREAK, AppGlobals.TDS.getCarState());
        // While the break runs, its record has no end time.
        assertFalse(app.http.rest.breaks(shiftId).get(0).has("endDatetime"));

        main.findViewById(R.id.main_break).performClick();
        waitFor("break ended", () -> !MainActivity.driverOnBreak);
        assertNull(session().shiftBreak);
        // Ending the break closes the same record instead of adding a second one, so there is
        // still one record, now with an end time.
        assertEquals(1, app.http.rest.breaks(shiftId).size());
        assertTrue(app.http.rest.breaks(shiftId).get(0).has("endDatetime"));
        assertEquals(TDS.CAR_AVAILABLE, AppGlobals.TDS.getCarState());
    }

    @Test
    public void logoutFinishesShift() throws Exception {
        MainActivity main = app.login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        confirmLogout(main);
        waitFor("main screen closed", main::isFinishing);
        JsonObject shift = app.http.rest.shifts().get(0);
        assertTrue(shift.has("endDatetime"));
        assertEquals("the driver number from the token", 101, shift.get("endDriverId").getAsInt());
    }

    @Test
    public void expiredTokenIsRenewedAndTheShiftThenOpened() throws Exception {
        // The server now issues tokens that expired 60 seconds before issue, so the first shift
        // post is made with an expired token.
        app.http.rest.setTokenSeconds(-60);
        MainActivity main = app.login();
        waitFor("token stored", () -> DallatraVehicleJwtModel.getJwtTokenVariables() != null);
        // The private in-progress flag is read by reflection. The wait below passes once it is
        // false, meaning the refused post has completed and the null shift that follows is final
        // rather than pending.
        Field inProgress = MainActivity.class.getDeclaredField("driverShiftLoginInprogress");
        inProgress.setAccessible(true);
        waitFor("shift post answered", () -> {
            try {
                return !inProgress.getBoolean(main);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertNull("the shift post with an expired token is refused", session().driverShiftSession);
        assertTrue(app.http.rest.shifts().isEmpty());

        // From here tokens are valid for an hour, so the renewal started below produces a usable
        // token.
        app.http.rest.setTokenSeconds(3600);
        main.checkJWTTokens(); // what the 10-minute timer runs
        waitFor("shift opened with the new token", () -> session().driverShiftSession != null);
        // Zero leeway: the renewed token must not be expired even by the strictest check.
        assertFalse(DallatraVehicleJwtModel.getJwtTokenVariables().getJwt().isExpired(0));
        assertEquals(1, app.http.rest.shifts().size());
    }

    @Test
    public void logoutStillClosesTheMainScreenWhenTheRestServerIsDown() throws Exception {
        // The REST server is stopped before login, so no token or shift can be obtained; the shift
        // is null at logout and the logout path runs without a server answer.
        app.http.stop();
        MainActivity main = app.login();
        assertNull(session().driverShiftSession);
        confirmLogout(main);
        waitFor("main screen closed", main::isFinishing);
        app.http = HttpStandIn.start(); // for tearDown
    }

    @Test
    public void meterTripReportsTravelCardNumberAndNextAvailability() throws Exception {
        app.login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        int shiftId = session().driverShiftSession.getId();
        // a municipal customer's trip, as ReservationListActivity starts it for a reservation
        Reservation reservation = new Reservation();
        // The customer id of the reservation is what leads the meter to report the travel and show
        // a card number for this customer.
        reservation.customerId = "K100";
        Intent trip = new Intent(ApplicationProvider.getApplicationContext(), MeterActivity.class)
                .putExtra("passengers", 0).putExtra("reservation", reservation);
        // setup() runs the activity through its start-up, which reports the travel to the open
        // shift and fetches the card number.
        MeterActivity meter = Robolectric.buildActivity(MeterActivity.class, trip).setup().get();
        waitFor("travel reported to the shift", () -> app.http.rest.travelCount(shiftId) == 1);
        TextView info = meter.findViewById(R.id.driver_information);
        waitFor("card number shown", () -> info.getText().toString().startsWith("Korttinumero:9246 0001 2345"));

        meter.availabilityDialog(null);
        // Availability is posted under car id 12. The "+10" button sets roughly ten minutes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.minuteAdd10).performClick();
        waitFor("availability posted", () -> app.http.rest.availability(12) != null);
        long minutes = app.http.rest.availability(12).get("minutesFromReport").getAsLong();
        // Either 9 or 10 passes, so a minute boundary crossed between the post and the read does
        // not fail the test.
        assertTrue("free again in about 10 minutes: " + minutes, minutes == 9 || minutes == 10);

        // the minutes field cleared, stepped up by one and then typed over: accept sends the typed minutes
        meter.availabilityDialog(null);
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText field = picker.findViewById(R.id.timeInMinutes);
        field.setText("");
        // From an emptied field the "+1" step yields "1", so an empty field counts as 0.
        picker.findViewById(R.id.plus1).performClick();
        assertEquals("1", field.getText().toString());
        field.setText("20");
        // Accept sends the typed 20, not the stepped value 1, so the field's text at the moment of
        // accepting is what counts.
        picker.findViewById(R.id.availabilityAcceptDialog).performClick();
        waitFor("free again in about 20 minutes", () -> {
            long m = app.http.rest.availability(12).get("minutesFromReport").getAsLong();
            return m == 19 || m == 20;
        });
    }

    @Test
    public void carConfigurationFromTheIntranetIsApplied() throws Exception {
        MainActivity main = app.login();
        // car 12: receipt archive off and meter type 2 on the car itself, the rest from its company
        waitFor("car configuration applied", () -> "Testitaksi Oy".equals(AppGlobals.Conf.optString("cCompanyName")));
        // The default of true means the assertion fails if the key is missing; it passes only if
        // the configuration explicitly turns the archive off.
        assertFalse(AppGlobals.Conf.optBoolean("enableReceiptArchive", true));
        // The configuration also disables the main screen's archive button; meter type 2 and the
        // "1 - 4" label on the main screen's 1-2 button come from the same applied configuration.
        assertFalse(main.findViewById(R.id.main_receipt_archive_button).isEnabled());
        assertTrue(AppGlobals.Conf.optBoolean("enableReports"));
        assertEquals(2, AppGlobals.Conf.optInt("meterType"));
        assertEquals("1 - 4", ((Button) main.findViewById(R.id.main_12_button)).getText().toString());
    }
}
