package fi.dallatra.ape.rest;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.tds.Reservation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DispatchServer;
import standin.HttpStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shift REST calls as the app makes them: the car is registered and the driver logs in through the
 * dispatch stand-in, then MainActivity gets its token and works its shift on the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestShiftTest {
    private DispatchServer dispatch;
    private HttpStandIn http;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        dispatch = DispatchServer.start(DispatchServer.DEFAULT_PORT, new File("stubs/data"));
        http = HttpStandIn.start();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        app.getSharedPreferences("", 0).edit().putBoolean("companyRegistered", true).commit();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        for (ApeComm c : AppGlobals.Comm.values()) {
            c.stop(0);
        }
        MainActivity.driverOnBreak = false;
        AppGlobals.deinitialize();
        http.stop();
        dispatch.stop();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Registers car ABC-123 (key 4711), logs in driver 1001 with 1500 km and opens the main screen. */
    private MainActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.registrationInfoSet("ABC-123", "4711");
        waitFor("car registered", () -> AppGlobals.Conf.optBoolean("carReady"));
        ((EditText) login.findViewById(R.id.editTextUserId)).setText("1001");
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText("1234");
        ((EditText) login.findViewById(R.id.login_kilometers_field)).setText("1500");
        login.OnLoginClick(null);
        waitFor("main screen started", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    private static ApeComm.SessionInfo session() {
        return AppGlobals.Comm.get("apecomm0").getSessionInfo();
    }

    @Test
    public void loginGetsTokenAndOpensShift() throws Exception {
        login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        List<JsonObject> shifts = http.rest.shifts();
        assertEquals(1, shifts.size());
        assertEquals(session().driverShiftSession.getId().intValue(), shifts.get(0).get("id").getAsInt());
        assertEquals(12, shifts.get(0).get("carId").getAsInt());
        assertEquals(1001, shifts.get(0).get("driverId").getAsInt());
        assertEquals(1500f, shifts.get(0).get("startKilometers").getAsFloat(), 0f);
        assertEquals(Integer.valueOf(12), DallatraVehicleJwtModel.getJwtTokenVariables().getTmcId());
    }

    @Test
    public void breakIsRecordedOnTheShift() throws Exception {
        MainActivity activity = login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        int shiftId = session().driverShiftSession.getId();
        activity.findViewById(R.id.main_break).performClick();
        waitFor("break started", () -> MainActivity.driverOnBreak);
        assertEquals(2, AppGlobals.TDS.getCarState());
        assertFalse(http.rest.breaks(shiftId).get(0).has("endDatetime"));

        activity.findViewById(R.id.main_break).performClick();
        waitFor("break ended", () -> !MainActivity.driverOnBreak);
        assertNull(session().shiftBreak);
        assertTrue(http.rest.breaks(shiftId).get(0).has("endDatetime"));
        assertEquals(1, http.rest.breaks(shiftId).size());
        assertEquals(0, AppGlobals.TDS.getCarState());
    }

    @Test
    public void logoutFinishesShift() throws Exception {
        MainActivity activity = login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        activity.logOut(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("main screen closed", activity::isFinishing);
        JsonObject shift = http.rest.shifts().get(0);
        assertTrue(shift.has("endDatetime"));
        assertEquals("the driver number from the token", 101, shift.get("endDriverId").getAsInt());
    }

    @Test
    public void expiredTokenIsRenewedAndTheShiftThenOpened() throws Exception {
        http.rest.setTokenSeconds(-60);
        MainActivity activity = login();
        waitFor("token stored", () -> DallatraVehicleJwtModel.getJwtTokenVariables() != null);
        Field inProgress = MainActivity.class.getDeclaredField("driverShiftLoginInprogress");
        inProgress.setAccessible(true);
        waitFor("shift post answered", () -> {
            try {
                return !inProgress.getBoolean(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertNull("the shift post with an expired token is refused", session().driverShiftSession);
        assertTrue(http.rest.shifts().isEmpty());

        http.rest.setTokenSeconds(3600);
        activity.checkJWTTokens(); // what the 10-minute timer runs
        waitFor("shift opened with the new token", () -> session().driverShiftSession != null);
        assertFalse(DallatraVehicleJwtModel.getJwtTokenVariables().getJwt().isExpired(0));
        assertEquals(1, http.rest.shifts().size());
    }

    @Test
    public void logoutStillClosesTheMainScreenWhenTheRestServerIsDown() throws Exception {
        http.stop();
        MainActivity activity = login();
        assertNull(session().driverShiftSession);

        activity.logOut(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("main screen closed", activity::isFinishing);
        http = HttpStandIn.start(); // for tearDown
    }

    @Test
    public void meterTripReportsTravelCardNumberAndNextAvailability() throws Exception {
        login();
        waitFor("shift opened", () -> session().driverShiftSession != null);
        int shiftId = session().driverShiftSession.getId();
        // a municipal customer's trip, as ReservationListActivity starts it for a reservation
        Reservation reservation = new Reservation();
        reservation.customerId = "K100";
        Intent trip = new Intent(ApplicationProvider.getApplicationContext(), MeterActivity.class)
                .putExtra("passengers", 0).putExtra("reservation", reservation);
        MeterActivity meter = Robolectric.buildActivity(MeterActivity.class, trip).setup().get();
        waitFor("travel reported to the shift", () -> http.rest.travelCount(shiftId) == 1);
        TextView info = meter.findViewById(R.id.driver_information);
        waitFor("card number shown", () -> info.getText().toString().startsWith("Korttinumero:9246 0001 2345"));

        meter.availabilityDialog(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.minuteAdd10).performClick();
        waitFor("availability posted", () -> http.rest.availability(12) != null);
        long minutes = http.rest.availability(12).get("minutesFromReport").getAsLong();
        assertTrue("free again in about 10 minutes: " + minutes, minutes == 9 || minutes == 10);
    }

    @Test
    public void carConfigurationFromTheIntranetIsApplied() throws Exception {
        MainActivity activity = login();
        // car 12: receipt archive off and meter type 2 on the car itself, the rest from its company
        waitFor("car configuration applied", () -> "Testitaksi Oy".equals(AppGlobals.Conf.optString("cCompanyName")));
        assertFalse(AppGlobals.Conf.optBoolean("enableReceiptArchive", true));
        assertFalse(activity.findViewById(R.id.main_receipt_archive_button).isEnabled());
        assertTrue(AppGlobals.Conf.optBoolean("enableReports"));
        assertEquals(2, AppGlobals.Conf.optInt("meterType"));
        assertEquals("1 - 4", ((Button) activity.findViewById(R.id.main_12_button)).getText().toString());
    }
}
