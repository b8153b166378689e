/*
 * Shows and edits one company's contact person, drivers and cars, and exchanges JSON with server
 * endpoints. onCreate reads the company JSON and registration code from the launching Intent and
 * fills the contact fields and the token list from them. It then starts two background requests,
 * and their responses rebuild the drivers and cars tables. The add and edit dialogs each pack
 * their form into a one- or two-element JSON array and send it through JSONAsyncTask as a
 * URL-encoded "json" query parameter. The task's URL decides how the response is handled, and a
 * successful driver or car send fetches that list again.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyEditActivity extends Activity {

	/**
	 * Raw JSON array from the "company_json" extra. Element 0 holds the contact fields read by
	 * getContactInfo, and element 1 holds the company's tokens read in onCreate.
	 */
	private String jsonData;

	private TextView contactName;

	private TextView contactPhone;

	private TableLayout driversTable;

	private TableLayout carsTable;

	/**
	 * Maps each token key to its label. It is created in the constructor, so it is an empty map
	 * rather than null if parsing in onCreate fails. The car dialog builds one checkbox per label,
	 * and its save step uses getKeyFromValue to turn labels back into keys.
	 */
	private HashMap<String, String> tokensAvailable;

	/**
	 * Registration code from the "company_regcode" extra. Every request sends it under both "0"
	 * and "master".
	 */
	private String regCode;

	/**
	 * Replaced with a new list each time updateDriversTable runs.
	 */
	private ArrayList<Driver> driversList;

	/**
	 * Replaced with a new list each time updateCarsTable runs.
	 */
	private ArrayList<Car> carsList;

	/**
	 * Last known contact values. getContactInfo seeds them, and the contact dialog uses them as
	 * its initial text and overwrites them on save. onPostExecute copies them into the visible
	 * views only after the server accepts the change.
	 */
	private String contactForeNameValue;

	private String contactLastNameValue;

	private String contactPhoneValue;

	private Button editContactButton;

	private Button addNewButton;

	/**
	 * Chooses which list is visible and what addNewButton creates. It is assigned after that
	 * button's listener is set, but the listener reads it only on click, which happens after
	 * onCreate has finished.
	 */
	private RadioGroup radioGroup;

	/**
	 * These URLs also serve as case labels in JSONAsyncTask's switches, so they must stay distinct
	 * compile-time constants.
	 */
	private static final String URL_GET_DRIVERS = "https://portal.example/intra/ajax/kunta/hae_kuljettajat.php";

	private static final String URL_GET_CARS = "https://portal.example/intra/ajax/kunta/hae_kalusto.php";

	private static final String URL_SEND_DRIVER_INFO = "https://portal.example/intra/ajax/kunta/kasittele_kuljettaja.php";

	private static final String URL_SEND_CAR_INFO = "https://portal.example/intra/ajax/kunta/kasittele_kalusto.php";

	private static final String URL_SEND_CONTACT_INFO = "https://portal.example/intra/ajax/kunta/kasittele_yhteyshenkilo.php";

	private Logger log;

	public CompanyEditActivity() {
		// Created here rather than in onCreate so that the map exists before any parsing runs.
		tokensAvailable = new HashMap<String, String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_edit);

		// Set name for logging
		log = Logger.getLogger("CompanyEdit");

		contactName = (TextView) findViewById(R.id.companyedit_contact_name_value);
		contactPhone = (TextView) findViewById(R.id.companyedit_contact_phone_value);

		driversTable = (TableLayout) findViewById(R.id.companyedit_drivers_table);
		carsTable = (TableLayout) findViewById(R.id.companyedit_cars_table);

		addNewButton = (Button) findViewById(R.id.companyedit_addnew_button);
		// An id of "0" marks a new record. The dialogs then hide server-assigned fields and do not
		// preselect a car type. If neither radio button is checked, a click does nothing.
		addNewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (radioGroup.getCheckedRadioButtonId() == R.id.companyedit_drivers_check) {
					addPersonDialog(new Driver("0", "", "", "", "", "", ""));
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.companyedit_cars_check) {
					addCarDialog(new Car("0", "", "", "", "", "", "", new HashMap<String, String>(), ""));
				}
			}
		});

		editContactButton = (Button) findViewById(R.id.companyedit_contact_editbutton);
		editContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editContactDialog();
			}
		});

		jsonData = this.getIntent().getStringExtra("company_json");
		regCode = this.getIntent().getStringExtra("company_regcode");

		/**
		 * Try to get tokens available
		 */
		try {
			JSONArray json = new JSONArray(jsonData);
			JSONObject jobject = null;

			// Index 1 of the company array holds the tokens. The value under each second key
			// becomes a label, and the car save step writes tokens back in the same
			// position-plus-key pairs. On a JSONException, the map keeps any pairs added before
			// the failure.
			jobject = json.getJSONObject(1);
			@SuppressWarnings("unchecked")
			Iterator<String> it = jobject.keys();

			// Keys come in pairs; only the second key of each pair is used
			while (it.hasNext()) {
				String key = it.next();
				String key2 = it.next();
				tokensAvailable.put(key2, jobject.getString(key2));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run after contactName and contactPhone are looked up and jsonData is read, because
		// it writes to both views and parses that string.
		getContactInfo();

		radioGroup = (RadioGroup) findViewById(R.id.companyedit_radiogroup);
		// Shows exactly one of the two list containers, matching the checked button.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.companyedit_drivers_check) {
					findViewById(R.id.companyedit_drivers_view).setVisibility(View.VISIBLE);
					findViewById(R.id.companyedit_cars_view).setVisibility(View.GONE);
				} else if (checkedId == R.id.companyedit_cars_check) {
					findViewById(R.id.companyedit_drivers_view).setVisibility(View.GONE);
					findViewById(R.id.companyedit_cars_view).setVisibility(View.VISIBLE);
				}
			}
		});

		// Get drivers and cars informations
		getDrivers();

		// Each request runs in its own task with its own progress dialog, so the two tables may
		// finish filling in either order.
		getCars();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_company_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything, while the Up button closes the
		// activity.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Driver information edit or adding
	 * 
	 * @param driverInfo
	 */
	private void addPersonDialog(final Driver driverInfo) {
		// Made non-cancelable so that only the Cancel and Save buttons close it.
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_add_driver);

		TextView idTextView = (TextView) dialog.findViewById(R.id.dialog_add_driver_id_value);
		TextView pinTextView = (TextView) dialog.findViewById(R.id.dialog_add_driver_pin_value);

		TextView idText = (TextView) dialog.findViewById(R.id.dialog_add_driver_id);
		TextView pinText = (TextView) dialog.findViewById(R.id.dialog_add_driver_pin);

		// A new driver has no login id or PIN yet, so both values and their labels are hidden.
		if (driverInfo.id.equals("0")) {
			dialog.setTitle(getString(R.string.add_person));
			idTextView.setVisibility(View.GONE);
			pinTextView.setVisibility(View.GONE);

			idText.setVisibility(View.GONE);
			pinText.setVisibility(View.GONE);
		} else {
			dialog.setTitle(getString(R.string.edit_person));
		}
		// For an existing driver the keyboard stays hidden when the dialog opens, because the
		// fields are already filled.
		if (!driverInfo.id.equals("0")) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		final EditText foreName = (EditText) dialog.findViewById(R.id.dialog_add_driver_forename_edit);
		final EditText lastName = (EditText) dialog.findViewById(R.id.dialog_add_driver_lastname_edit);
		final EditText phone = (EditText) dialog.findViewById(R.id.dialog_add_driver_phone_edit);
		final EditText email = (EditText) dialog.findViewById(R.id.dialog_add_driver_email_edit);

		foreName.setText(driverInfo.forename);
		lastName.setText(driverInfo.surename);
		phone.setText(driverInfo.phone);
		email.setText(driverInfo.email);

		idTextView.setText(driverInfo.userId);
		pinTextView.setText(driverInfo.pin);

		Button cancel = (Button) dialog.findViewById(R.id.dialog_add_driver_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button save = (Button) dialog.findViewById(R.id.dialog_add_driver_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four fields are required. If any is empty, a toast is shown and nothing is
				// sent.
				if (foreName.getText().toString().isEmpty() || lastName.getText().toString().isEmpty()
						|| phone.getText().toString().isEmpty() || email.getText().toString().isEmpty()) {
					Toast.makeText(CompanyEditActivity.this, getString(R.string.fill_all_info), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Each field is put twice, under its position index and under a name key, inside a
				// one-element array. For example, a new driver is sent with "1" and "henkiloId"
				// both "0".
				JSONArray jsonSend = new JSONArray();
				JSONObject json = new JSONObject();
				try {
					json.put("0", regCode);
					json.put("master", regCode);
					json.put("1", driverInfo.id);
					json.put("henkiloId", driverInfo.id);
					json.put("2", foreName.getText().toString());
					json.put("kul_forename", foreName.getText().toString());
					json.put("3", lastName.getText().toString());
					json.put("kul_surename", lastName.getText().toString());
					json.put("4", phone.getText().toString());
					json.put("kul_phone_number", phone.getText().toString());
					json.put("5", email.getText().toString());
					json.put("kul_email", email.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonSend.put(json);

				// The parameters are ordered payload first, then URL, because doInBackground reads
				// them as params[0] and params[1].
				new JSONAsyncTask().execute(new String[] { jsonSend.toString(), URL_SEND_DRIVER_INFO });

				// The dialog closes at once without waiting for the request. The outcome appears
				// later as a dialog from onPostExecute.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Car adding or editing
	 * 
	 * @param carInfo
	 */
	private void addCarDialog(final Car carInfo) {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_add_car);

		TextView pinTextView = (TextView) dialog.findViewById(R.id.dialog_add_car_pin_value);
		TextView pinText = (TextView) dialog.findViewById(R.id.dialog_add_car_pin);

		if (carInfo.id.equals("0")) {
			dialog.setTitle(getString(R.string.add_car));

			pinTextView.setVisibility(View.GONE);
			pinText.setVisibility(View.GONE);
		} else {
			dialog.setTitle(getString(R.string.car_info));
		}
		if (!carInfo.id.equals("0")) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		final EditText reg = (EditText) dialog.findViewById(R.id.dialog_add_car_reg_edit);
		final EditText phone = (EditText) dialog.findViewById(R.id.dialog_add_car_phone_edit);

		final Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.dialog_add_car_type_spinner);
		final EditText pax = (EditText) dialog.findViewById(R.id.dialog_add_car_pax_edit);
		final EditText wheelChairs = (EditText) dialog.findViewById(R.id.dialog_add_car_wheelchairs_edit);
		final EditText paxWheelChairs = (EditText) dialog.findViewById(R.id.dialog_add_car_passengers_with_wheelchairs_edit);
		// This placeholder is replaced by a new checkbox on each pass of the token loop.
		CheckBox temp = new CheckBox(CompanyEditActivity.this);
		// Letters typed into the registration field are converted to upper case as they are
		// entered.
		reg.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		// Keys are car type ids, as stored in "autoTyyppiId" and sent back as car_type, and values
		// are the spinner labels. Spinner order follows HashMap iteration rather than key order,
		// so positions are always looked up by label.
		final HashMap<String, String> carTypes = new HashMap<String, String>();
		carTypes.put("2", "D1");
		carTypes.put("4", "D");
		carTypes.put("6", "Tx");
		carTypes.put("8", "B");

		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(CompanyEditActivity.this, R.layout.spinner_item_day, carTypes
				.values().toArray());

		reg.setText(carInfo.carReg);
		phone.setText(carInfo.phone);

		pinTextView.setText(carInfo.pin);

		typeSpinner.setAdapter(adapter);
		if (!carInfo.id.equals("0")) {
			// Selects the entry for the car's type by its label. For example, type "6" maps to
			// "Tx", and getPosition finds that label's place in the adapter. A new car keeps the
			// adapter's first entry.
			typeSpinner.setSelection(adapter.getPosition(carTypes.get(carInfo.type)));
		}

		pax.setText(carInfo.pax);
		wheelChairs.setText(carInfo.wheelchairs);
		paxWheelChairs.setText(carInfo.paxWheelchairs);

		// Refill tokens
		TableLayout token = (TableLayout) dialog.findViewById(R.id.dialog_add_car_tokens);
		final ArrayList<CheckBox> tokenBoxes = new ArrayList<CheckBox>();

		// Adds one checkbox row per company token label. A box starts checked when the car's token
		// map holds that label among its values. Keys such as "rekkari", copied from the bearer
		// object, do not matter here because only values are compared.
		for (String values : tokensAvailable.values()) {
			TableRow tr = new TableRow(CompanyEditActivity.this);
			temp = new CheckBox(CompanyEditActivity.this);
			temp.setText(values);
			temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
			tr.addView(temp);
			if (carInfo.tokens.containsValue(values)) {
				temp.setChecked(true);
			}
			token.addView(tr);
			tokenBoxes.add(temp);
		}

		Button ok = (Button) dialog.findViewById(R.id.dialog_add_car_save);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONArray jsonSend = new JSONArray();
				JSONObject json = new JSONObject();
				JSONObject tokens = new JSONObject();
				try {
					json.putOpt("0", regCode);
					json.put("master", regCode);
					json.put("1", carInfo.id);
					json.put("autoId", carInfo.id);
					// The in-use flag is always sent as "1".
					json.put("2", "1");
					json.put("kaytossa", "1");
					// Converts the selected label back to its type id. For example, "D" becomes
					// "4".
					json.put("3", getKeyFromValue(carTypes, typeSpinner.getSelectedItem().toString()));
					json.put("car_type", getKeyFromValue(carTypes, typeSpinner.getSelectedItem().toString()));
					json.put("4", reg.getText().toString());
					json.put("car_rek", reg.getText().toString());
					json.put("5", pax.getText().toString());
					json.put("car_pax", pax.getText().toString());
					json.put("6", wheelChairs.getText().toString());
					json.put("car_whelnum", wheelChairs.getText().toString());
					json.put("7", paxWheelChairs.getText().toString());
					json.put("car_whelcustnum", paxWheelChairs.getText().toString());
					json.put("8", phone.getText().toString());
					json.put("car_phone", phone.getText().toString());
					// Each checked token is sent as a pair, as the company's tokens arrive: its
					// position and its own key, both holding its label. With none checked the
					// second array element is an empty object.
					for (CheckBox cb : tokenBoxes) {
						if (cb.isChecked()) {
							// tokens.length() / 2 counts the pairs already written. For example,
							// the third checked box gets position "2", because four keys exist by
							// then.
							tokens.put(String.valueOf(tokens.length() / 2), cb.getText().toString());
							tokens.put((String) getKeyFromValue(tokensAvailable, cb.getText().toString()), cb.getText().toString());
						}
					}
					// The car object comes first and the tokens object second. Both are added only
					// if every put above succeeded.
					jsonSend.put(json);
					jsonSend.put(tokens);

				} catch (Exception e) {
				}

				// Sends the car payload. On success, doInBackground starts getCars to refresh the
				// table.
				new JSONAsyncTask().execute(new String[] { jsonSend.toString(), URL_SEND_CAR_INFO });
				dialog.dismiss();
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.dialog_add_car_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	private void editContactDialog() {
		final Dialog dialog = new Dialog(this);
		// This dialog keeps Dialog's default cancelable behaviour, unlike the driver and car
		// dialogs.
		dialog.setTitle(getString(R.string.company_contact));
		dialog.setContentView(R.layout.dialog_edit_contact);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		final EditText contactForeName = (EditText) dialog.findViewById(R.id.dialog_contact_forename_edit);
		final EditText contactLastName = (EditText) dialog.findViewById(R.id.dialog_contact_lastname_edit);
		final EditText contactPhone = (EditText) dialog.findViewById(R.id.dialog_contact_phone_edit);

		final Button cancel = (Button) dialog.findViewById(R.id.dialog_contact_cancel);
		final Button save = (Button) dialog.findViewById(R.id.dialog_contact_save);

		contactForeName.setText(contactForeNameValue);
		contactLastName.setText(contactLastNameValue);
		contactPhone.setText(contactPhoneValue);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three contact fields are required. If any is empty, a toast is shown and
				// nothing is sent.
				if (contactForeName.getText().toString().isEmpty() || contactLastName.getText().toString().isEmpty()
						|| contactPhone.getText().toString().isEmpty()) {
					Toast.makeText(CompanyEditActivity.this, getString(R.string.fill_all_info), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Stored before sending so that onPostExecute can show the new name and phone once
				// the server confirms.
				contactForeNameValue = contactForeName.getText().toString();
				contactLastNameValue = contactLastName.getText().toString();
				contactPhoneValue = contactPhone.getText().toString();

				JSONArray jsonSend = new JSONArray();
				JSONObject json = new JSONObject();
				try {
					// Same dual-key layout as the driver payload, with the contact fields at
					// positions 1 to 3.
					json.put("0", regCode);
					json.put("master", regCode);
					json.put("1", contactForeNameValue);
					json.put("yh_etunimi", contactForeNameValue);
					json.put("2", contactLastNameValue);
					json.put("yh_sukunimi", contactLastNameValue);
					json.put("3", contactPhoneValue);
					json.put("yh_puhelin", contactPhoneValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonSend.put(json);

				new JSONAsyncTask().execute(new String[] { jsonSend.toString(), URL_SEND_CONTACT_INFO });

				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Requests the company's drivers with a payload holding only the registration code.
	 * doInBackground parses the response as a JSON array and posts it to updateDriversTable.
	 */
	private void getDrivers() {
		JSONArray jsonSend = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("0", regCode);
			json.put("master", regCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonSend.put(json);

		new JSONAsyncTask().execute(new String[] { jsonSend.toString(), URL_GET_DRIVERS });
	}

	/**
	 * Requests the company's cars with the same registration-code payload. doInBackground parses
	 * the response as a JSON object and posts it to updateCarsTable.
	 */
	private void getCars() {
		JSONArray jsonSend = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("0", regCode);
			json.put("master", regCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonSend.put(json);

		new JSONAsyncTask().execute(new String[] { jsonSend.toString(), URL_GET_CARS });

	}

	/**
	 * Runs on the UI thread and clears both the table and driversList before rebuilding them. Each
	 * array element becomes a row showing surname, forename and an edit button. An element missing
	 * a field is logged and skipped, and the remaining drivers are still listed.
	 */
	private void updateDriversTable(JSONArray driversInfo) {
		driversTable.removeAllViews();

		driversList = new ArrayList<CompanyEditActivity.Driver>();

		for (int i = 0; i < driversInfo.length(); i++) {
			try {
				JSONObject obj = driversInfo.getJSONObject(i);
				// Maps the server's field names onto the Driver fields. The Edit listener captures
				// this Driver, so each button opens its own record.
				final Driver d = new Driver(obj.getString("henkiloId"), obj.getString("etunimi"), obj.getString("sukunimi"), obj.getString("puhelin"), obj
						.getString("email"), obj.getString("kayttajaTunnus"), obj.getString("salasana"));
				driversList.add(d);
				TableRow row = new TableRow(this);
				TextView temp_forename = new TextView(this);
				temp_forename.setPadding(0, 0, 25, 0);
				TextView temp_surename = new TextView(this);
				temp_surename.setPadding(0, 0, 25, 0);

				Button edit = new Button(this);
				edit.setText(getString(R.string.edit));
				edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addPersonDialog(d);
					}
				});

				temp_forename.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
				temp_surename.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));

				temp_forename.setText(obj.getString("etunimi"));
				temp_surename.setText(obj.getString("sukunimi"));

				// Surname is shown before forename.
				row.addView(temp_surename);
				row.addView(temp_forename);
				row.addView(edit);

				driversTable.addView(row);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects an object with a "kalusto" array of cars and a "tokens" array of bearer objects. If
	 * either array is missing, the table stays empty. A car missing a field ends the loop, but
	 * rows added before it remain.
	 */
	private void updateCarsTable(JSONObject carsObject) {
		carsTable.removeAllViews();

		carsList = new ArrayList<CompanyEditActivity.Car>();

		JSONArray carsInfo;
		try {
			carsInfo = carsObject.getJSONArray("kalusto");
			JSONArray bearers = carsObject.getJSONArray("tokens");

			for (int i = 0; i < carsInfo.length(); i++) {
				HashMap<String, String> tokens = new HashMap<String, String>();

				JSONObject obj = carsInfo.getJSONObject(i);

				// Finds the first bearer whose "rekkari" equals the car's "rekisterinumero" and
				// copies every key and value of that bearer into the car's token map. If no bearer
				// matches, the map stays empty.
				for (int x = 0; x < bearers.length(); x++) {
					JSONObject bearer = bearers.getJSONObject(x);
					if (!bearer.getString("rekkari").equals(obj.getString("rekisterinumero"))) {
						continue;
					}
					Iterator<String> keys = bearer.keys();
					while (keys.hasNext()) {

						String k = keys.next();
						tokens.put(k, bearer.getString(k));
					}
					// Stops at the first match, so later bearers with the same registration are
					// ignored.
					break;
				}

				final Car c = new Car(obj.getString("autoId"), obj.getString("rekisterinumero"), obj.getString("puhelinnumero"), obj
						.getString("autoTyyppiId"), obj.getString("pax"), obj.getString("ptuoliMaara"), obj.getString("ptuoliKanssaIhmisia"), tokens, obj
						.getString("pin"));
				carsList.add(c);

				TableRow row = new TableRow(this);
				TextView temp_reg = new TextView(this);
				temp_reg.setPadding(0, 0, 25, 0);
				TextView temp_phone = new TextView(this);
				Button edit = new Button(this);
				edit.setText(getString(R.string.edit));
				edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addCarDialog(c);
					}
				});

				temp_reg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
				temp_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));

				// Each row shows the registration and phone number, followed by an edit button
				// bound to this Car.
				temp_reg.setText(c.carReg);
				temp_phone.setText(c.phone);

				row.addView(temp_reg);
				row.addView(temp_phone);
				row.addView(edit);

				carsTable.addView(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads element 0 of the company JSON into the contact views and the stored values. If parsing
	 * fails, the views keep their current text and the stored values stay unset.
	 */
	private void getContactInfo() {
		try {
			JSONArray json = new JSONArray(jsonData);
			JSONObject jobject = null;

			jobject = json.getJSONObject(0);
			contactName.setText(jobject.getString("yh_etunimi") + " " + jobject.getString("yh_sukunimi"));
			contactPhone.setText(jobject.getString("yh_puhelin"));

			contactForeNameValue = jobject.getString("yh_etunimi");
			contactLastNameValue = jobject.getString("yh_sukunimi");
			contactPhoneValue = jobject.getString("yh_puhelin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain holder for one driver row. An id of "0" marks a driver not yet saved on the server.
	 */
	class Driver {
		String id;

		String forename;

		String surename;

		String phone;

		String email;

		String userId;

		String pin;

		public Driver(String id, String forename, String surename, String phone, String email, String userId, String pin) {
			super();
			this.id = id;
			this.forename = forename;
			this.surename = surename;
			this.phone = phone;
			this.email = email;
			this.userId = userId;
			this.pin = pin;
		}
	}

	/**
	 * Holder for one car. type is a key of the dialog's carTypes map, and tokens holds the
	 * matching bearer object's entries.
	 */
	class Car {
		String id;

		String carReg;

		String phone;

		String type;

		String pax;

		String wheelchairs;

		String paxWheelchairs;

		HashMap<String, String> tokens;

		String pin;

		public Car(String id, String carReg, String phone, String type, String pax, String wheelchairs, String paxWheelchairs,
				HashMap<String, String> tokens, String pin) {
			super();
			this.id = id;
			this.carReg = carReg;
			this.phone = phone;
			this.type = type;
			this.pax = pax;
			this.wheelchairs = wheelchairs;
			this.paxWheelchairs = paxWheelchairs;
			this.tokens = tokens;
			this.pin = pin;
		}
	}

	/**
	 * Runs one GET request with params[0] as the JSON payload and params[1] as the URL. The url
	 * field, set in the background, tells onPostExecute which message to show.
	 */
	class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progress;

		String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute already runs on the UI thread, so the Runnable runs immediately and
			// progress is set before doInBackground or onPostExecute can use it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress = new ProgressDialog(CompanyEditActivity.this);
					progress.setCancelable(true);
					progress.setMessage(getString(R.string.wait_a_moment));
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.show();
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progress.dismiss();

			// The two fetch URLs have no case here, so loading the lists shows no message.
			switch (url) {
			case URL_SEND_CAR_INFO:
			case URL_SEND_DRIVER_INFO:
				if (result) {
					ApeAndroid.showDialogOk("Info", getString(R.string.info_updated), CompanyEditActivity.this);
				} else {
					ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_sending_data), CompanyEditActivity.this);
				}
				break;
			case URL_SEND_CONTACT_INFO:
				if (result) {
					ApeAndroid.showDialogOk("Info", getString(R.string.info_updated), CompanyEditActivity.this);
					contactPhone.setText(contactPhoneValue);
					contactName.setText(contactForeNameValue + " " + contactLastNameValue);
				} else {
					ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_sending_data), CompanyEditActivity.this);
				}
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A new client is created for each task, and its connection manager is shut down in
			// finally whatever the outcome.
			HttpClient httpclient = new DefaultHttpClient();
			try {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("json", params[0]));
				// Produces "json=" followed by the URL-encoded payload, which is appended after
				// "?" below.
				String paramString = URLEncodedUtils.format(parameters, "utf-8");

				url = params[1];
				HttpGet get = new HttpGet(url + "?" + paramString);
				HttpResponse response = httpclient.execute(get);

				// Any status other than 200 counts as failure, and the body is not read.
				if (response.getStatusLine().getStatusCode() != 200) {
					return false;
				}

				// Fetch responses are parsed here and the table rebuild is posted to the UI
				// thread, because views cannot be changed from this thread. A successful driver or
				// car send starts a new fetch of that list.
				switch (url) {
				case URL_GET_DRIVERS:
					String drivers = EntityUtils.toString(response.getEntity());
					final JSONArray driversObject = new JSONArray(drivers);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateDriversTable(driversObject);
						}
					});
					break;
				case URL_GET_CARS:
					String cars = EntityUtils.toString(response.getEntity());
					final JSONObject carsObject = new JSONObject(cars);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateCarsTable(carsObject);
						}
					});
					break;
				case URL_SEND_CAR_INFO:
					getCars();
					break;
				case URL_SEND_DRIVER_INFO:
					getDrivers();
					break;
				}
				// Returned as soon as the response is handled, before any posted table update has
				// run.
				return true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// Reached only when an exception was caught above.
			return false;
		}
	}

	/**
	 * Scans the map for the first key whose value equals the given string and returns null if none
	 * matches. If two keys share a value, HashMap iteration order decides which key is returned.
	 */
	public Object getKeyFromValue(HashMap map, String value) {
		for (Object o : map.keySet()) {
			if (map.get(o).equals(value)) {
				return o;
			}
		}
		return null;
	}

}
