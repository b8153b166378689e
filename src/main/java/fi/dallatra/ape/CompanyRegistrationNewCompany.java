/*
 * Lets the user fill in a registration form for a new company, pick an entry from a list fetched
 * from a server, and send the form as JSON in an HTTP GET request. onCreate starts
 * JSONAsyncGetKunnat, which downloads a JSON array of name/id objects on a worker thread and fills
 * the spinner. It also installs a listener that stores the chosen id in cityId and hides or shows
 * the address and contact fields. saveSettings checks the three required fields, builds a
 * one-element JSON array that reads cityId, and hands its text to JSONAsyncSendNewCompany. That
 * task sends it as the "json" query parameter and reports the outcome in a dialog.
 */
package fi.dallatra.ape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRegistrationNewCompany extends Activity {
	
	/**
	 * The selected entry's id is compared with this; when they match, the address and contact
	 * fields are hidden and sent as empty strings.
	 */
	private static String BUSSILIITTO_CODE = "5002";
	
	/**
	 * Id of the current spinner selection, looked up in cityMap by the listener installed in
	 * JSONAsyncGetKunnat.onPostExecute; it stays null until that listener first runs.
	 */
	private String cityId;
	
	private Logger log;
	private Spinner citySpinner;
	/**
	 * Expected to return a JSON array whose objects each carry "nimi" and "id" strings, parsed in
	 * JSONAsyncGetKunnat.doInBackground.
	 */
	private String urlGetKunnat = "https://registry.example/intra/ajax/kunta/hae_kuntatiedot.php";
	/**
	 * JSONAsyncSendNewCompany appends "?" to this field itself on first use and then adds the
	 * encoded query after it.
	 */
	private String urlSendNewCompany = "https://registry.example/intra/ajax/kunta/tallenna_hakemus.php";
	private String urlSendMaster = "https://registry.example/intra/ajax/kunta/hae_mastertiedot.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_registration_new_company);
		
		log = LogManager.getLogger("CompanyRegistrationActivity");
		// The action bar can be absent depending on the theme, so up navigation is enabled only
		// when it exists; the up click is handled in onOptionsItemSelected.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		citySpinner = (Spinner) findViewById(R.id.companyreg_city_spinner);
		
		// The asterisk marks the labels of the three fields that companyInfoOk requires.
		TextView nameText = (TextView)findViewById(R.id.companyreg_name_text);
		nameText.setText(nameText.getText().toString() + "*");
		TextView idText = (TextView)findViewById(R.id.companyreg_id_text);
		idText.setText(idText.getText().toString() + "*");
		TextView emailText = (TextView)findViewById(R.id.companyreg_email_text);
		emailText.setText(emailText.getText().toString() + "*");
		
		// The spinner stays empty until this fetch completes, and the non-cancelable progress
		// dialog blocks input meanwhile.
		new JSONAsyncGetKunnat().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_company_registration_new_company, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		else if (id == android.R.id.home){
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The View parameter makes this usable as a layout click handler; the lint suppression covers
	 * the repeated findViewById lookups of the same ids below.
	 */
	@SuppressLint("CutPasteId") public void saveSettings(View v){
		if (companyInfoOk()){
			// Each value is stored twice, under a numeric key and a named key, so the receiver can
			// read either form.
			JSONArray companyList = new JSONArray();
			JSONObject company = new JSONObject();
			try{
				// Kohteen tiedot
				company.put("0", ((EditText)findViewById(R.id.companyreg_name_edit)).getText().toString());
				company.put("nimi", ((EditText)findViewById(R.id.companyreg_name_edit)).getText().toString());
				company.put("1", ((EditText)findViewById(R.id.companyreg_id_edit)).getText().toString());
				company.put("y_tunn", ((EditText)findViewById(R.id.companyreg_id_edit)).getText().toString());
				company.put("2", ((EditText)findViewById(R.id.companyreg_phone_edit)).getText().toString());
				company.put("puh", ((EditText)findViewById(R.id.companyreg_phone_edit)).getText().toString());
				company.put("6", ((EditText)findViewById(R.id.companyreg_email_edit)).getText().toString());
				company.put("email", ((EditText)findViewById(R.id.companyreg_email_edit)).getText().toString());
				company.put("11", cityId);
				company.put("kohdeYritys", cityId);

				// yrityksen yhteyshenkilön tiedot
				
				if (!BUSSILIITTO_CODE.equals(cityId)){
					// Reached when the selected id differs from BUSSILIITTO_CODE, which is when
					// these fields are visible.
					company.put("3", ((EditText)findViewById(R.id.companyreg_street_edit)).getText().toString());
					company.put("katuosoite", ((EditText)findViewById(R.id.companyreg_street_edit)).getText().toString());
					company.put("4", ((EditText)findViewById(R.id.companyreg_zip_edit)).getText().toString());
					company.put("postinumero", ((EditText)findViewById(R.id.companyreg_zip_edit)).getText().toString());
					company.put("5", ((EditText)findViewById(R.id.companyreg_city_edit)).getText().toString());
					company.put("postipaikka", ((EditText)findViewById(R.id.companyreg_city_edit)).getText().toString());
					company.put("7", ((EditText)findViewById(R.id.companyreg_firstname_edit)).getText().toString());
					company.put("yh_etunimi", ((EditText)findViewById(R.id.companyreg_firstname_edit)).getText().toString());
					company.put("8", ((EditText)findViewById(R.id.companyreg_lastname_edit)).getText().toString());
					company.put("yh_sukunimi", ((EditText)findViewById(R.id.companyreg_lastname_edit)).getText().toString());
					company.put("9", ((EditText)findViewById(R.id.companyreg_contact_phone_edit)).getText().toString());
					company.put("yh_puhelin", ((EditText)findViewById(R.id.companyreg_contact_phone_edit)).getText().toString());
					company.put("10", ((EditText)findViewById(R.id.companyreg_discount_edit)).getText().toString());
					company.put("alennus", ((EditText)findViewById(R.id.companyreg_discount_edit)).getText().toString());
				}
				else{
					// The fields are hidden for this id, so every key is still written with an
					// empty string; each object therefore always has the same 24 entries, 12
					// numeric and 12 named.
					company.put("3", "");
					company.put("katuosoite", "");
					company.put("4", "");
					company.put("postinumero", "");
					company.put("5", "");
					company.put("postipaikka", "");
					company.put("7", "");
					company.put("yh_etunimi", "");
					company.put("8", "");
					company.put("yh_sukunimi", "");
					company.put("9", "");
					company.put("yh_puhelin", "");
					company.put("10", "");
					company.put("alennus", "");	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			companyList.put(company);
			// The array's JSON text becomes params[0] in the task's doInBackground.
			new JSONAsyncSendNewCompany().execute(companyList.toString());
		}
	}
	
	/**
	 * Only name, id and email must be non-empty; whitespace-only text passes, and all other fields
	 * are optional.
	 */
	private boolean companyInfoOk(){
		if (((EditText)findViewById(R.id.companyreg_name_edit)).getText().toString().isEmpty()
			|| ((EditText)findViewById(R.id.companyreg_id_edit)).getText().toString().isEmpty()
			|| ((EditText)findViewById(R.id.companyreg_email_edit)).getText().toString().isEmpty()){
			Toast.makeText(this, getString(R.string.fill_at_least_needed_info), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * The lists are filled on the worker thread and read in onPostExecute on the UI thread, which
	 * AsyncTask runs only after doInBackground has returned.
	 */
	class JSONAsyncGetKunnat extends AsyncTask<String, Void, Boolean> {
	    HttpClient client;
	    HttpResponse response;
	    ArrayList<String> cityArray = new ArrayList<String>();
	    /**
	     * Maps display name to id; if two entries share a name, the later id overwrites the
	     * earlier, while cityArray still lists both.
	     */
	    HashMap<String, String> cityMap = new HashMap<String, String>();
	    int status;
	    ProgressDialog progress;
	    @Override
	    protected void onPreExecute() {
	        progress = new ProgressDialog(CompanyRegistrationNewCompany.this);
	        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        // Not cancelable, so the form can't be used before the list arrives; onPostExecute
	        // dismisses it on both outcomes.
	        progress.setCancelable(false);
	        progress.setMessage("Odota hetki...");
	        progress.show();
	        super.onPreExecute();
	    }

	    @Override
	    protected Boolean doInBackground(String... params) {       
	        try {        	
	            client = new DefaultHttpClient();
	            response = client.execute(new HttpGet(urlGetKunnat));
	            // A status other than 200 falls through to the final return false, the same result
	            // as an exception.
	            status = response.getStatusLine().getStatusCode();

	            // check 200 OK for success
	            if (status == 200) {
	                // The body must be a top-level JSON array; an element missing "nimi" or "id"
	                // makes getString throw, and the catch below fails the whole fetch.
	                String entity = EntityUtils.toString(response.getEntity());
	                JSONArray json = new JSONArray(entity);
                    for (int j = 0; j<json.length(); j++) {
                        JSONObject city = json.getJSONObject(j);
                        cityArray.add(city.getString("nimi"));
                        cityMap.put(city.getString("nimi"), city.getString("id"));
                    }
	                return true;
	            }

	        } catch (Exception e) {
	            log.error(e.getMessage());
	            return false;
	        }
	        return false;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	progress.dismiss();
	        if (result) {
               // Rows appear in the order the server returned them.
               ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(),
                       R.layout.spinner_item_day, cityArray);

               citySpinner.setAdapter(adp1);
               // This listener is the only place that sets cityId.
               citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String selected = citySpinner.getSelectedItem().toString();
	                cityId = cityMap.get(selected);
	                // For seven fields, both the label (_text) and the input (_edit) are toggled.
	                if (cityId.equals(BUSSILIITTO_CODE)){
	                	findViewById(R.id.companyreg_street_edit).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_zip_edit).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_city_edit).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_firstname_edit).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_lastname_edit).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_contact_phone_edit).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_discount_edit).setVisibility(View.GONE);
	                	
	                	findViewById(R.id.companyreg_street_text).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_zip_text).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_city_text).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_firstname_text).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_lastname_text).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_contact_phone_text).setVisibility(View.GONE);
	                	findViewById(R.id.companyreg_discount_text).setVisibility(View.GONE);                	               	
	                }
	                else{
	                	// Any other selection restores all fourteen views, so switching back and
	                	// forth between entries works.
	                	findViewById(R.id.companyreg_street_edit).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_zip_edit).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_city_edit).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_firstname_edit).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_lastname_edit).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_contact_phone_edit).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_discount_edit).setVisibility(View.VISIBLE);
	                	                	
	                	findViewById(R.id.companyreg_street_text).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_zip_text).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_city_text).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_firstname_text).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_lastname_text).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_contact_phone_text).setVisibility(View.VISIBLE);
	                	findViewById(R.id.companyreg_discount_text).setVisibility(View.VISIBLE);
	                }
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
                   
               });
	        } else {
	            log.error("Virhe kuntien haussa!");
	            
    			// The OK button finishes the activity, because the form can't be completed without
    			// the list.
    			ApeAndroid.showDialogOk("Virhe", "Virhe kuntien haussa. Verkkoyhteyskatko?", CompanyRegistrationNewCompany.this, new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					CompanyRegistrationNewCompany.this.finish();	
    				}
    			});
	        }
	    }
	    
	   }
	
	/**
	 * Runs the request off the UI thread and shows the outcome in an OK dialog; the form stays
	 * open so it can be sent again.
	 */
	class JSONAsyncSendNewCompany extends AsyncTask<String, Void, Boolean> {
	    ProgressDialog progress;
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	        // Unlike the fetch dialog, this one is not made non-cancelable.
	        progress = new ProgressDialog(CompanyRegistrationNewCompany.this);
	        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progress.setMessage(CompanyRegistrationNewCompany.this.getString(R.string.wait_a_moment));
	        progress.show();
	    }
	    
	   @Override
	   protected void onPostExecute(Boolean result) {
	    	progress.dismiss();
	    	if (result)
	    		ApeAndroid.showDialogOk("", CompanyRegistrationNewCompany.this.getString(R.string.data_sent), CompanyRegistrationNewCompany.this);
	    	else
	    		ApeAndroid.showDialogOk("", CompanyRegistrationNewCompany.this.getString(R.string.error_sending_data), CompanyRegistrationNewCompany.this);
	    }
	   
	    @Override
	    protected Boolean doInBackground(String... params) {       
	        HttpClient client = new DefaultHttpClient();
	        try {        	
	            // One pair carries the whole JSON text under the name "json".
	            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
	            nameValuePairs.add(new BasicNameValuePair("json", params[0]));
	        

	            
	            // The field itself is changed, so after the first send it already ends with "?"
	            // and later sends don't append another.
	            if (!urlSendNewCompany.endsWith("?"))
	            	urlSendNewCompany += "?";
	            
	            // Form-encodes the pair, so the array text goes out percent-encoded, e.g. "[{"
	            // becomes "json=%5B%7B".
	            String parameters = URLEncodedUtils.format(nameValuePairs, "utf-8");
	            HttpResponse response = client.execute(new HttpGet(urlSendNewCompany + parameters));
	            int status = response.getStatusLine().getStatusCode();
	            	            
	            // check 200 OK for success
	            if (status == 200) {
	                return true;
	            }

	        } catch (Exception e) {
	            log.error(e.getMessage());
	            return false;
	        } finally {
	            // Runs on success, non-200 and exception alike, releasing the connections of this
	            // single-use client.
	            client.getConnectionManager().shutdown();
	        }
	        return false;
	    }
	}
}
