/*
 * Walks a fresh install through the company screens under HttpClientRunner. The HTTP side is
 * answered by app.http.pages, which also keeps what the app submits (applications and company
 * records) for the assertions. A first start builds LoginActivity and follows it to
 * CompanyRegistration. From there a code either writes its preset into client.conf or is refused,
 * and the new-company form posts an application once its required fields are filled. The
 * management test first logs in so that a dispatch chconf command can turn management on. It then
 * restarts the login screen and edits drivers, a car and the contact through CompanyEditActivity,
 * checking both the on-screen tables and the records the pages kept.
 */
package fi.dallatra.ape.company;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.CompanyEditActivity;
import fi.dallatra.ape.CompanyRegistration;
import fi.dallatra.ape.CompanyRegistrationNewCompany;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static fi.dallatra.ape.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Company code on the first start, the application for a new company, and the company's management
 * (drivers, cars, contact person) reached from the login screen, against the stand-in pages.
 */
@RunWith(HttpClientRunner.class)
public class CompanyTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Casts the view to EditText and sets its text, which runs the field's text watchers as typing
     * would. It only fits text fields.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Returns null when the newest dialog is not an AlertDialog or there is none. A waitFor
     * condition that compares a string with equals against it therefore stays false until the
     * expected alert appears.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage().toString() : null;
    }

    /**
     * Returns the text of one cell. row indexes the TableLayout's TableRow children, where 0 is
     * the first listed entry, since one driver gives a child count of 1. column indexes the
     * TextViews inside that row.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** A new install's first screen: the company code. */
    private static CompanyRegistration firstStart() {
        // With no company registered yet, setup() takes the login screen through its start and it
        // opens the company code screen. AppDriver.next hands that screen back as a
        // CompanyRegistration.
        return AppDriver.next(Robolectric.buildActivity(LoginActivity.class).setup().get(), CompanyRegistration.class);
    }

    @Test
    public void aCodeWritesItsPresetAndTheLoginScreenFollows() throws Exception {
        LoginActivity login = app.registerCompany();
        // client.conf is read straight from the files directory, so the checks cover what reached
        // the disk and not only AppGlobals.Conf in memory.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(login.getFilesDir(), "client.conf").toPath()), StandardCharsets.UTF_8));
        assertEquals("SINTTI", saved.getString("REG_CODE"));
        assertEquals("alpha.dispatch.example", saved.getString("tmcpAddrs"));
        assertEquals("https://alpha.dispatch.example", saved.getString("https"));
        assertTrue(saved.getBoolean("logoutKm"));
        // The next start goes straight to the login fields.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void anEmptyOrUnknownCodeAndAnIncompleteApplicationAreRefused() throws Exception {
        CompanyRegistration reg = firstStart();
        View save = reg.findViewById(R.id.companyreg_savereg_button);
        // Save with an empty code field is refused with a toast, before any lookup of the code.
        save.performClick();
        assertEquals(reg.getString(R.string.companyreg_regcode), ShadowToast.getTextOfLatestToast());
        type(reg.findViewById(R.id.companyreg_regcode), "sintti"); // codes are matched exactly
        save.performClick();
        // The lower-case code does not match the upper-case one that registerCompany uses, and it
        // is answered with an error alert instead of the preset.
        assertEquals("Virheellinen rekisteröintikoodi!", dialogMessage());
        assertFalse(reg.isFinishing());
        // A refused code writes neither the companyRegistered preference nor the REG_CODE key.
        assertFalse(reg.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("companyRegistered", false));
        assertFalse(AppGlobals.Conf.has("REG_CODE"));

        reg.findViewById(R.id.companyreg_newcompany_button).performClick();
        CompanyRegistrationNewCompany form = AppDriver.next(reg, CompanyRegistrationNewCompany.class);
        // The municipality list arrives asynchronously, and the spinner has no adapter until it
        // does.
        waitFor("municipalities listed", () -> ((Spinner) form.findViewById(R.id.companyreg_city_spinner)).getAdapter() != null);
        type(form.findViewById(R.id.companyreg_name_edit), "Testi Oy");
        type(form.findViewById(R.id.companyreg_email_edit), "testi@testi.example"); // no business id
        // Name and e-mail alone are not enough. The form refuses with a toast, and nothing reaches
        // the pages.
        form.findViewById(R.id.companyreg_save_button).performClick();
        assertEquals(form.getString(R.string.fill_at_least_needed_info), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.http.pages.applications().size());
    }

    @Test
    public void anApplicationForANewCompanyReachesTheRegistry() throws Exception {
        CompanyRegistration reg = firstStart();
        reg.findViewById(R.id.companyreg_newcompany_button).performClick();
        CompanyRegistrationNewCompany form = AppDriver.next(reg, CompanyRegistrationNewCompany.class);
        Spinner cities = form.findViewById(R.id.companyreg_city_spinner);
        waitFor("municipalities listed", () -> cities.getAdapter() != null);
        // The pages list three municipalities, so index 2 on the next line is the last of them.
        assertEquals(3, cities.getAdapter().getCount());
        cities.setSelection(2); // Tornio
        // Idling lets the spinner's selection callback run before the rest of the form is filled
        // and saved.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(form.findViewById(R.id.companyreg_name_edit), "Testi Oy");
        type(form.findViewById(R.id.companyreg_id_edit), "1234567-8");
        type(form.findViewById(R.id.companyreg_email_edit), "testi@testi.example");
        type(form.findViewById(R.id.companyreg_street_edit), "Kauppakatu 1");
        form.findViewById(R.id.companyreg_save_button).performClick();
        // The send is asynchronous, so the test waits until the pages hold the application before
        // reading its JSON.
        waitFor("application kept", () -> app.http.pages.applications().size() == 1);
        JsonObject sent = app.http.pages.applications().get(0).getAsJsonObject();
        assertEquals("Testi Oy", sent.get("nimi").getAsString());
        assertEquals("5003", sent.get("kohdeYritys").getAsString());
        assertEquals("Kauppakatu 1", sent.get("katuosoite").getAsString());
        // The form confirms with the data_sent alert once the send is done.
        waitFor("sent shown", () -> form.getString(R.string.data_sent).equals(dialogMessage()));
    }

    @Test
    public void saveBeforeAnyMunicipalityIsChosenSendsTheFormWithoutIt() throws Exception {
        // saved while the municipality list is still loading: the form goes out without a city, and the
        // registry's refusal is shown
        PausedExecutorService network = new PausedExecutorService();
        // All AsyncTask work now queues on this executor until runAll, so the municipality load
        // cannot finish before save is pressed.
        ShadowPausedAsyncTask.overrideExecutor(network); // the load waits until the form is saved
        CompanyRegistration reg = firstStart();
        reg.findViewById(R.id.companyreg_newcompany_button).performClick();
        CompanyRegistrationNewCompany form = AppDriver.next(reg, CompanyRegistrationNewCompany.class);
        type(form.findViewById(R.id.companyreg_name_edit), "Testi Oy");
        type(form.findViewById(R.id.companyreg_id_edit), "1234567-8");
        type(form.findViewById(R.id.companyreg_email_edit), "testi@testi.example");
        // Save is pressed while the spinner still has no adapter, which is the case under test.
        form.findViewById(R.id.companyreg_save_button).performClick();
        // runAll runs the queued tasks, the held municipality load and the send, on the calling
        // thread.
        network.runAll();
        waitFor("refusal shown", () -> form.getString(R.string.error_sending_data).equals(dialogMessage()));
        // The pages kept nothing from the form without a city, and the form stays open for another
        // try.
        assertEquals(0, app.http.pages.applications().size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void managementListsTheCompanyAndKeepsWhatIsAddedOrEdited() throws Exception {
        app.login();
        // Right after login the management button is hidden.
        assertFalse(app.login.findViewById(R.id.login_management_button).isShown());
        app.dispatch.command("chconf ABC-123 enableManagement=true"); // the server turns management on
        waitFor("management turned on", () -> AppGlobals.Conf.optBoolean("enableManagement"));
        // A newly built login screen is checked, not the one that was open while the setting
        // changed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // the next start
        View manage = login.findViewById(R.id.login_management_button);
        assertTrue(manage.isShown());
        while (shadowOf(login).getNextStartedActivity() != null) ; // the battery-optimisation prompt

        // The loop above emptied the started-activity queue, so the peeks below see only what the
        // management button starts.
        manage.performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        type(code.findViewById(R.id.dialog_regcode_edit), "EIOLE");
        code.findViewById(R.id.dialog_regcode_ok).performClick();
        // An unknown code brings up the invalid-code alert and starts no activity.
        waitFor("unknown code refused", () -> login.getString(R.string.companyreg_dlg_error_invalidregcode).equals(dialogMessage()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        manage.performClick();
        code = ShadowDialog.getLatestDialog();
        type(code.findViewById(R.id.dialog_regcode_edit), "HALLINTA1");
        code.findViewById(R.id.dialog_regcode_ok).performClick();
        // A known code fetches the company and then starts the editing screen. The peek waits for
        // that start without consuming it, leaving it for AppDriver.next.
        waitFor("company fetched", () -> shadowOf(login).peekNextStartedActivity() != null);
        CompanyEditActivity edit = AppDriver.next(login, CompanyEditActivity.class);
        TextView contact = edit.findViewById(R.id.companyedit_contact_name_value);
        assertEquals("Liisa Laine", contact.getText().toString());
        TableLayout drivers = edit.findViewById(R.id.companyedit_drivers_table);
        TableLayout cars = edit.findViewById(R.id.companyedit_cars_table);
        // The tables fill after the screen opens, so their row counts are waited for. One row each
        // holds the single existing driver and car.
        waitFor("drivers and cars listed", () -> drivers.getChildCount() == 1 && cars.getChildCount() == 1);
        assertEquals("Virtanen", cell(drivers, 0, 0));
        assertEquals("ABC-123", cell(cars, 0, 0));

        edit.findViewById(R.id.companyedit_addnew_button).performClick(); // drivers are chosen
        Dialog driver = ShadowDialog.getLatestDialog();
        type(driver.findViewById(R.id.dialog_add_driver_forename_edit), "Pekka");
        type(driver.findViewById(R.id.dialog_add_driver_lastname_edit), "Piilo");
        type(driver.findViewById(R.id.dialog_add_driver_phone_edit), "0403333333");
        type(driver.findViewById(R.id.dialog_add_driver_email_edit), "pekka@testitaksi.example");
        driver.findViewById(R.id.dialog_add_driver_save).performClick();
        // After the save the driver list is loaded again, and the new driver takes row 1, after
        // the existing one.
        waitFor("the new driver listed again", () -> drivers.getChildCount() == 2);
        assertEquals("Piilo", cell(drivers, 1, 0));

        // The cars check is clicked before the third cell of the car row, which opens the car
        // dialog for that row.
        edit.findViewById(R.id.companyedit_cars_check).performClick();
        ((TableRow) cars.getChildAt(0)).getChildAt(2).performClick();
        Dialog car = ShadowDialog.getLatestDialog();
        type(car.findViewById(R.id.dialog_add_car_phone_edit), "0409999999");
        // of the company's two tokens only the first listed is checked
        TableLayout tokens = car.findViewById(R.id.dialog_add_car_tokens);
        CheckBox first = (CheckBox) ((TableRow) tokens.getChildAt(0)).getChildAt(0);
        assertEquals("Farmari", first.getText().toString());
        // Both boxes are set explicitly, so the token choice does not depend on what the dialog
        // had checked.
        first.setChecked(true);
        ((CheckBox) ((TableRow) tokens.getChildAt(1)).getChildAt(0)).setChecked(false);
        car.findViewById(R.id.dialog_add_car_save).performClick();
        // Waits until the single car row shows the new phone in column 1, which means the save has
        // come back.
        waitFor("the car listed with its new phone", () -> cars.getChildCount() == 1 && cell(cars, 0, 1).equals("0409999999"));
        // The comparison is of parsed JSON, so key order does not matter. Only the checked token
        // appears, under the keys "0" and "farmari", next to the car's registration.
        assertEquals(JsonParser.parseString("{\"0\": \"Farmari\", \"farmari\": \"Farmari\", \"rekkari\": \"ABC-123\"}"),
                app.http.pages.company("HALLINTA1").getAsJsonArray("bearers").get(0));

        edit.findViewById(R.id.companyedit_contact_editbutton).performClick();
        Dialog person = ShadowDialog.getLatestDialog();
        type(person.findViewById(R.id.dialog_contact_lastname_edit), "Lehto");
        person.findViewById(R.id.dialog_contact_save).performClick();
        // The contact label joins forename and last name, so only its second word changes.
        waitFor("contact renamed", () -> contact.getText().toString().equals("Liisa Lehto"));
        // The pages keep the contact's last name under yh_sukunimi, the field that the dialog
        // edited.
        assertEquals("Lehto", app.http.pages.company("HALLINTA1").getAsJsonObject("contact").get("yh_sukunimi").getAsString());
    }
}
