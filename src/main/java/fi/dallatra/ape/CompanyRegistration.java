/*
 * Turns a typed registration code into a stored client configuration during first setup.
 * saveExistingCompany, run by the save button, matches the code against a fixed set of known
 * codes. A match writes that code's preset keys into AppGlobals.Conf and saves them with
 * AppGlobals.saveClientConf. apeContinue then marks the company as registered in this activity's
 * preferences and moves on to LoginActivity. An unknown code gets an error dialog and writes
 * nothing; a second handler opens CompanyRegistrationNewCompany instead.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.HashSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CompanyRegistration extends Activity {

    private SharedPreferences prefs;
    private Button saveRegButton;

    private Logger log;

    private HashSet<String> enabledModules;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_registration);
        AppGlobals.initializeDoneHandle = null;
        // apeContinue writes the companyRegistered flag into this preference store.
        prefs = getSharedPreferences("", Context.MODE_PRIVATE);

        saveRegButton = (Button)findViewById(R.id.companyreg_savereg_button);
        saveRegButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveExistingCompany();
            }
        });

        log = LogManager.getLogger("CompanyRegistrationActivity");

        enabledModules = new HashSet<>();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_company_registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean saveExistingCompany() {
        EditText regcodeEdit = (EditText) findViewById(R.id.companyreg_regcode);
        // An empty code shows a toast and returns false without touching Conf.
        if (regcodeEdit.getText().length() == 0) {
            Toast.makeText(this, R.string.companyreg_regcode, Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            String regcode = regcodeEdit.getText().toString();
            //save conf
            boolean valid = true;
            try {
                // A String switch compares with equals, so the code has to match exactly,
                // including case and with no surrounding spaces.
                switch (regcode) {
                    case "ORANKI":
                        // Every matching case writes the same core keys: REG_CODE, the three EMOD
                        // module flags, the company contact fields, tmcpAddrs as
                        // semicolon-separated entries, customBilling and logoutKm. The extra keys
                        // differ per case (autoAccept, initialFeeType, tmcpAddrs2, https). A key
                        // that a case does not write keeps whatever value Conf already held.
                        AppGlobals.Conf.put("REG_CODE", regcode);

                        AppGlobals.Conf.put("EMOD_METER", true);
                        AppGlobals.Conf.put("EMOD_TDS", true);
                        AppGlobals.Conf.put("EMOD_IMSG", true);

                        AppGlobals.Conf.put("cCompanyName", "Acme Ltd");
                        AppGlobals.Conf.put("cCompanyId", "0000000-0");
                        AppGlobals.Conf.put("cPhone", "555-0100");
                        AppGlobals.Conf.put("cEmail", "support@acme.example");

                        AppGlobals.Conf.put("tmcpAddrs", "10.10.85.55;203.0.113.10");
                        AppGlobals.Conf.put("customBilling", true);
                        AppGlobals.Conf.put("logoutKm", true);
                        AppGlobals.Conf.put("initialFeeType", 0);
                        AppGlobals.Conf.put("autoAccept", true);
                        // Saved before apeContinue, so the configuration is persisted before
                        // LoginActivity starts.
                        AppGlobals.saveClientConf();
                        apeContinue();
                        break;
                    case "TESTI1234":
                        AppGlobals.Conf.put("REG_CODE", regcode);

                        AppGlobals.Conf.put("EMOD_METER", true);
                        AppGlobals.Conf.put("EMOD_TDS", true);
                        AppGlobals.Conf.put("EMOD_IMSG", true);

                        AppGlobals.Conf.put("cCompanyName", "Acme Ltd");
                        AppGlobals.Conf.put("cCompanyId", "0000000-0");
                        AppGlobals.Conf.put("cPhone", "555-0100");
                        AppGlobals.Conf.put("cEmail", "support@acme.example");

                        AppGlobals.Conf.put("tmcpAddrs", "10.10.85.55;203.0.113.10");
                        AppGlobals.Conf.put("tmcpAddrs2", "primary.dispatch.example;secondary.dispatch.example");
                        AppGlobals.Conf.put("customBilling", true);
                        AppGlobals.Conf.put("logoutKm", true);
                        AppGlobals.saveClientConf();
                        apeContinue();
                        break;
                    case "TAKSIDATA1299":
                        AppGlobals.Conf.put("REG_CODE", regcode);

                        AppGlobals.Conf.put("EMOD_METER", true);
                        AppGlobals.Conf.put("EMOD_TDS", true);
                        AppGlobals.Conf.put("EMOD_IMSG", true);

                        AppGlobals.Conf.put("cCompanyName", "Yritys Oy");
                        AppGlobals.Conf.put("cCompanyId", "Y-tunnus");
                        AppGlobals.Conf.put("cPhone", "puh.");
                        AppGlobals.Conf.put("cEmail", " ");

                        AppGlobals.Conf.put("tmcpAddrs", "primary.dispatch.example;secondary.dispatch.example");
                        AppGlobals.Conf.put("https", "https://public.dispatch.example");
                        AppGlobals.Conf.put("customBilling", true);
                        AppGlobals.Conf.put("logoutKm", true);
                        AppGlobals.Conf.put("autoAccept", true);
                        AppGlobals.saveClientConf();
                        apeContinue();
                        break;
                    case "TAKSIDATA":
                        AppGlobals.Conf.put("REG_CODE", regcode);

                        AppGlobals.Conf.put("EMOD_METER", true);
                        AppGlobals.Conf.put("EMOD_TDS", true);
                        AppGlobals.Conf.put("EMOD_IMSG", true);

                        AppGlobals.Conf.put("cCompanyName", "Yritys Oy");
                        AppGlobals.Conf.put("cCompanyId", "Y-tunnus");
                        AppGlobals.Conf.put("cPhone", "puh.");
                        AppGlobals.Conf.put("cEmail", " ");

                        AppGlobals.Conf.put("tmcpAddrs", "primary.dispatch.example;secondary.dispatch.example");
                        AppGlobals.Conf.put("https", "https://public.dispatch.example");
                        AppGlobals.Conf.put("customBilling", true);
                        AppGlobals.Conf.put("logoutKm", true);
                        AppGlobals.saveClientConf();
                        apeContinue();
                        break;
                    case "SINTTI":
                        AppGlobals.Conf.put("REG_CODE", regcode);

                        AppGlobals.Conf.put("EMOD_METER", true);
                        AppGlobals.Conf.put("EMOD_TDS", true);
                        AppGlobals.Conf.put("EMOD_IMSG", true);

                        AppGlobals.Conf.put("cCompanyName", "Yritys Oy");
                        AppGlobals.Conf.put("cCompanyId", "Y-tunnus");
                        AppGlobals.Conf.put("cPhone", "puh.");
                        AppGlobals.Conf.put("cEmail", " ");

                        AppGlobals.Conf.put("tmcpAddrs", "alpha.dispatch.example");
                        AppGlobals.Conf.put("https", "https://alpha.dispatch.example");
                        AppGlobals.Conf.put("customBilling", true);
                        AppGlobals.Conf.put("logoutKm", true);
                        AppGlobals.saveClientConf();
                        apeContinue();
                        break;
                    case "KAJONAPE":
                        AppGlobals.Conf.put("REG_CODE", regcode);

                        AppGlobals.Conf.put("EMOD_METER", true);
                        AppGlobals.Conf.put("EMOD_TDS", true);
                        AppGlobals.Conf.put("EMOD_IMSG", true);

                        AppGlobals.Conf.put("cCompanyName", "Beta Transport Ltd");
                        AppGlobals.Conf.put("cCompanyId", "1111111-1");
                        AppGlobals.Conf.put("cPhone", "555-0199");
                        AppGlobals.Conf.put("cEmail", " ");

                        AppGlobals.Conf.put("tmcpAddrs", "primary.dispatch.example;secondary.dispatch.example");
                        AppGlobals.Conf.put("customBilling", false);
                        AppGlobals.Conf.put("logoutKm", true);
                        // This preset starts with fee type 2, while the first preset starts with
                        // 0; the other presets leave initialFeeType as it was.
                        AppGlobals.Conf.put("initialFeeType", 2);
                        AppGlobals.saveClientConf();
                        apeContinue();
                        break;
                    default:
                        valid = false;
                        break;
                }

                // Only the default case reaches this branch. The method returns true on both a
                // match and an unknown code, and false only for an empty code or an exception.
                if (!valid) {
                    ApeAndroid.showDialogOk("Virhe!",
                            "Virheellinen rekisteröintikoodi!",
                            this);
                    return true;
                }

                return true;
            } catch (Exception ex) {
                log.error("onExistingCompanySave", ex);
                ApeAndroid.showDialogOk(getString(R.string.companyreg_dlg_title),
                        getString(R.string.companyreg_dlg_error_unknown),
                        this);
                return false;
            }
        }

    }

    /**
     * commit writes the flag synchronously before LoginActivity starts, and finish removes this
     * screen so that back does not return to it.
     */
    private void apeContinue() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("companyRegistered", true);
        prefsEditor.commit();
        Intent apeIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(apeIntent);
        finish();
    }

    /**
     * Public and taking a View, the form a layout's android:onClick needs; it starts the
     * new-company form without finishing this screen.
     */
    public void openNewCompanyRegistration(View v) {
        startActivity(new Intent(this, CompanyRegistrationNewCompany.class));
    }

}
