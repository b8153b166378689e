/*
 * Shows a driver's account report, fuel card details and the current fee table as fixed-width text
 * in one monospaced view, and can print whichever report was built last. onCreate fills both date
 * fields with today and shows the server chooser only when more than one connection exists.
 * onGetInfoClicked registers a handler on the chosen connection and then sends the request, with
 * the dates converted from dd.MM.yyyy to yyyy-MM-dd. The handler turns the reply XML into either a
 * per-shift or a summary layout, posts it to the screen and enables printing. onGetFeesClicked
 * builds its text directly from FeeTable JSON, with no request and no PIN.
 */
package fi.dallatra.ape;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AccountViewerActivity extends BaseActivity {

    /**
     * The only output area: all three actions write into it, and if parsing an account report
     * fails it is given the raw reply XML instead.
     */
    private TextView accountInfo;

    /**
     * Stays disabled until a report or fee text has been built; each successful build installs a
     * new click listener, so printing always uses the text from the most recent build.
     */
    private Button printButton;

    // Formatit tulostusta ja näyttöä varten
    String format = "%-20s %8s%n";
    /**
     * format puts a label left-justified in 20 columns and a value right-justified in 8, so
     * "Käteinen" with a money string becomes the label padded to 20 characters, one space, then
     * the value; longer values are not cut, they push past column 29. lformat writes one string on
     * its own line and is used for headings and blank lines.
     */
    String lformat = "%s%n";

    /**
     * PIN entered by the driver; it is sent with the account report and fuel card requests, but
     * only the fuel card request refuses to run when it is empty.
     */
    private EditText pinField;

    /**
     * Used by every action to hide the soft keyboard from the PIN field before showing results.
     */
    private InputMethodManager imm;

    /**
     * Money and kilometre formatters are created once per activity and shared by every report
     * section that prints amounts or distances.
     */
    NumberFormat moneyf = ApeFormat.moneyFormat();
    NumberFormat kmf = ApeFormat.kilometerFormat();

    // Palvelimen valinta, kun palvelimia on useampi
    private TextView serverLabel;
    /**
     * Shown and filled only when AppGlobals.Comm has two or more entries; otherwise it has no
     * adapter, its selection is null, and requests fall back to "apecomm0".
     */
    private Spinner serverSpinner;

    /**
     * Holds whichever picker was opened last; each open builds a new dialog and replaces this
     * reference.
     */
    private DatePickerDialog datePicker;

    /**
     * Server-side date format (yyyy-MM-dd), used only when sending the report request and in the
     * debug round trip in onCreate.
     */
    private SimpleDateFormat sdf;
    /**
     * Display format (dd.MM.yyyy); the date fields store their date only as text in this format,
     * so every reader parses it back with this formatter.
     */
    private SimpleDateFormat sdf2;
    private TextView startDateValue;
    private TextView endDateValue;
    /**
     * Shared by both pickers as the starting date; it is reset from the field text before each
     * open, and if that text does not parse it keeps its previous value.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_viewer);
        // Ylänavigaatio
        Toolbar customToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(customToolbar);
        // Lets the content draw behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Kalenterin alustus
        calendar = Calendar.getInstance();
        // Both formatters must exist before the date fields are filled with today's date further
        // down.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf2 = new SimpleDateFormat("dd.MM.yyyy");
        startDateValue = findViewById(R.id.account_startdate_value);
        endDateValue = findViewById(R.id.account_enddate_value);

        // Tietojen näyttöalue
        accountInfo = findViewById(R.id.account_infofield);
        // Käytetään monospace-fonttia
        accountInfo.setTypeface(Typeface.MONOSPACE);

        // PIN-koodi
        pinField = findViewById(R.id.account_pin_value);

        // Tulostus sallitaan vasta, kun tiedot on haettu
        printButton = findViewById(R.id.account_print_button);
        // Nothing is printable yet; the button is enabled only after a fee table or account report
        // has been built.
        printButton.setEnabled(false);

        serverLabel = findViewById(R.id.account_servertext);
        serverSpinner = findViewById(R.id.account_serverspinner);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // With one connection there is nothing to choose, so the chooser is hidden and left
        // without an adapter.
        if (AppGlobals.Comm.size() < 2) {
            serverLabel.setVisibility(View.GONE);
            serverSpinner.setVisibility(View.GONE);
        }
        else {
            // Names come from getCommName() in the map's iteration order; the selected name is
            // later used as the key into AppGlobals.Comm, so the lookup works only if each map key
            // equals that connection's name.
            ArrayList<String> commNames = new ArrayList<>();
            for (ApeComm comm: AppGlobals.Comm.values()) {
                commNames.add(comm.getCommName());
            }
            ArrayAdapter<String> commAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item_day, commNames);
            serverSpinner.setAdapter(commAdapter);
        }

        // Valitaan ensin syöttökenttiin nykyinen päivämäärä
        startDateValue.setText(sdf2.format(new Date()));
        // Tapping a date field opens a picker seeded from the date currently shown in it.
        startDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStartDatePicker();
            }
        });
        // The end date also starts as today, so a request sent without touching the pickers covers
        // a single day.
        endDateValue.setText(sdf2.format(new Date()));
        endDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEndDatePicker();
            }
        });

        // Converts the displayed start date to the server format and writes it to the debug log
        // under "testi"; the result is kept only in this local variable.
        String startText = startDateValue.getText().toString();
        String serverStartDate;
        try {
            Date d = sdf2.parse(startText);
            serverStartDate = sdf.format(d);
            Log.d("testi", serverStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Päivämääräkentän valinta
    private void openStartDatePicker() {
        // Seeds the shared calendar from the field so the picker opens on the date already shown.
        try {
            Date date = sdf2.parse(startDateValue.getText().toString());
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DatePickerDialog takes a zero-based month, the same convention Calendar.MONTH returns,
        // so no adjustment is needed here.
        datePicker = new DatePickerDialog(this, startDatePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The back key and taps outside the dialog do not dismiss it; it closes only through its
        // own buttons.
        datePicker.setCancelable(false);
        datePicker.setTitle(getString(R.string.choose_start_date));
        datePicker.show();
    }

    /**
     * Same as the start picker, but seeded from and writing back to the end field; nothing checks
     * that the end date is on or after the start date.
     */
    private void openEndDatePicker() {
        try {
            Date date = sdf2.parse(endDateValue.getText().toString());
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePicker = new DatePickerDialog(this, endDatePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setCancelable(false);
        datePicker.setTitle(getString(R.string.choose_end_date));
        datePicker.show();
    }

    // Kalenterin valintojen käsittely
    private DatePickerDialog.OnDateSetListener startDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        // Writes the chosen day into the start field in display format.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                try {
                    // The picker's month is zero-based, hence month + 1. The string is built
                    // unpadded and then normalised by parsing and formatting: day 5 of month index
                    // 2 gives "5.3.<year>", which is shown as "05.03.<year>".
                    Date date = sdf2.parse(String.valueOf(dayOfMonth) + "." + String.valueOf(month + 1) + "." + String.valueOf(year));
                    String setdate = sdf2.format(date);
                    startDateValue.setText(setdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
    };

    private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        // Mirrors the start listener for the end field.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try {
                // Same unpadded-then-normalised conversion as the start listener, e.g. day 9 of
                // month index 10 becomes "09.11.<year>".
                Date date = sdf2.parse(String.valueOf(dayOfMonth) + "." + String.valueOf(month + 1) + "." + String.valueOf(year));
                String setdate = sdf2.format(date);
                endDateValue.setText(setdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    // Haetaan ja näytetään tilityslista
    public void onGetInfoClicked(View view) throws ApeCommException {
        // Hides the keyboard and shows a waiting message that stays until the handler posts the
        // result or an error replaces it.
        imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
        accountInfo.setText("Haetaan tietoja...");

        ApeComm comm;

        // The handler is registered before the request is sent, so a reply cannot arrive without a
        // handler to receive it.
        if (serverSpinner.getSelectedItem() != null)
            comm = AppGlobals.Comm.get(serverSpinner.getSelectedItem().toString());
        else
            comm = AppGlobals.Comm.get("apecomm0");

        // Asetetaan handler vastaanottamaan ja esittämään tilityslista
        comm.setAccountReporthandler(new IApeCommHandler() {
            // Receives the reply XML and builds the whole report in one StringBuilder. Every
            // widget change in here goes through post() so that it runs on the UI thread. Any
            // exception thrown while parsing falls through to the catch at the end, which shows
            // the raw XML.
            @Override
            public void handleAccountReport(final String reportXml) {

                // Muutetaan raportti lista-tyyliseksi
                try {

                    // Final because the posted runnables and the print listener capture it;
                    // printing later reuses exactly this text.
                    final StringBuilder sb = new StringBuilder();
                    // Replaced each time a driverShiftBreaks element is met, so it only ever holds
                    // the breaks of the current shift.
                    List<Tauko> tauot = new ArrayList<Tauko>();

                    Document reportDoc = AppGlobals.AFS.readXmlDocument(reportXml);
                    sb.append(String.format(lformat,
                            "TILITYSRAPORTTI"));
                    // The driver line always reads the UserId from the "apecomm0" session, even
                    // when another server was selected.
                    sb.append(String.format(format,
                            "Kuljettaja",
                            AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId));
                    // Reads the first kuljettaja_nimi element; if it is missing, item(0) is null
                    // and the exception sends the display to the raw-XML fallback.
                    sb.append(String.format(lformat,
                            reportDoc.getElementsByTagName("kuljettaja_nimi").item(0).getTextContent()));
                    sb.append(String.format(lformat, ""));

                    // Checked: one block per shift element with its times, breaks, distances and
                    // money. Unchecked: a single summary for the chosen date range.
                    if (((CheckBox) findViewById(R.id.use_orig_report_type_chip)).isChecked()) {

                        // Alkuperäinen raportti
                        NodeList shifts = reportDoc.getElementsByTagName("shift");
                        if (shifts != null && shifts.getLength() > 0) {
                            // Children of each shift are handled in document order, so the report
                            // lines follow the order of the XML elements.
                            for (int i = 0; i < shifts.getLength(); i++) {

                                NodeList l = shifts.item(i).getChildNodes();
                                // Reset for each shift. The duration line uses these, so
                                // shiftStart and shiftEnd must come before shiftDuration within a
                                // shift, or the subtraction dereferences null.
                                Date shiftStart = null;
                                Date shiftEnd = null;

                                for (int j = 0; j < l.getLength(); j++) {

                                    if (l.item(j).getNodeName().equals("shiftStart")) {
                                        // Times arrive in ApeFormat's SQL date-time form and are
                                        // shown in its display date-time form.
                                        shiftStart = ApeFormat.sqlDateTimeFormat().parse(l.item(j).getTextContent());
                                        sb.append(String.format(
                                                format,
                                                "Vuoron alku",
                                                ApeFormat.dateTimeFormat().format(shiftStart)));
                                    }

                                    if (l.item(j).getNodeName().equals("shiftEnd")) {
                                        // Ennen vuotta 1970 oleva loppuaika näytetään tyhjänä
                                        shiftEnd = ApeFormat.sqlDateTimeFormat().parse(l.item(j).getTextContent());
                                        // The cutoff is parsed again for every shiftEnd element,
                                        // with the separate SQL date-only format.
                                        if (shiftEnd.before(ApeFormat.sqlDateFormat().parse("1970-01-01")))
                                            sb.append(String.format(
                                                    format, "Vuoron loppu",
                                                    ""));
                                        else
                                            sb.append(String.format(
                                                format, "Vuoron loppu",
                                                ApeFormat.dateTimeFormat().format(shiftEnd)));
                                    }

                                    if (l.item(j).getNodeName().equals("shiftDuration")) {
                                        // The shiftDuration value only selects the branch; the
                                        // printed duration is computed from start and end. For 9 h
                                        // 35 min, 34,500,000 ms gives 575 minutes, and 575 % 60 =
                                        // 35; 9 % 24 = 9, so the line reads "09 h 35 min". Because
                                        // of % 24, a span of 25 hours shows as "01 h 00 min".
                                        if (Double.parseDouble(l.item(j).getTextContent()) > 0) {
                                            long timeInMillis = Math.abs(shiftEnd.getTime() - shiftStart.getTime());
                                            long minutes = (timeInMillis / (60 * 1000)) % 60;
                                            long hours = (timeInMillis / (60 * 60 * 1000)) % 24;
                                            sb.append(String.format(
                                                    format,
                                                    "Vuoron kesto",
                                                    String.format(Locale.getDefault(), "%02d h %02d min", hours, minutes)));
                                        }
                                        else
                                            sb.append(String.format(
                                                    format,
                                                    "Vuoron kesto",
                                                    "Ei päättynyt"));
                                    }

                                    // Tauot
                                    if (l.item(j).getNodeName().equals("driverShiftBreaks")) {

                                        // getBreaks keeps only breaks that have both a start and
                                        // an end text.
                                        NodeList breakList = l.item(j).getChildNodes();
                                        tauot = getBreaks(tauot, breakList);

                                        if (!tauot.isEmpty()) {
                                            sb.append(String.format(
                                                    format,
                                                    "Tauot:",
                                                    ""));
                                            // A one-element array because the lambda can only
                                            // capture effectively final locals; the counter
                                            // advances only after a break's lines are written
                                            // successfully.
                                            final Integer[] count = {1};
                                            tauot.forEach(tauko -> {
                                                sb.append(String.format(
                                                        format,
                                                        "Tauko #" + count[0],
                                                        ""));
                                                try {
                                                    Date breakStart = ApeFormat.sqlDateTimeFormat().parse(tauko.start);
                                                    Date breakEnd = ApeFormat.sqlDateTimeFormat().parse(tauko.end);
                                                    sb.append(String.format(
                                                            format,
                                                            "Alku:",
                                                            ApeFormat.dateTimeFormat().format(breakStart)));
                                                    sb.append(String.format(
                                                            format,
                                                            "Loppu:",
                                                            ApeFormat.dateTimeFormat().format(breakEnd)));

                                                    // Same hours and minutes arithmetic as the shift
                                                    // duration, so a 45-minute break prints "00 h 45
                                                    // min".
                                                    long timeInMillis = Math.abs(breakEnd.getTime() - breakStart.getTime());
                                                    long minutes = (timeInMillis / (60 * 1000)) % 60;
                                                    long hours = (timeInMillis / (60 * 60 * 1000)) % 24;
                                                    sb.append(String.format(
                                                            format,
                                                            "Kesto:",
                                                            String.format(Locale.getDefault(), "%02d h %02d min", hours, minutes)));
                                                    count[0]++;
                                                }
                                                catch (ParseException e) {
                                                    // Wrapped because the lambda cannot throw a checked
                                                    // exception; it escapes forEach to the outer catch,
                                                    // which shows the raw XML.
                                                    throw new RuntimeException(e);
                                                }
                                            });
                                        }
                                        else
                                            sb.append(String.format(
                                                    format,
                                                    "Ei taukoja",
                                                    ""));
                                    }

                                    // The KILOMETRIT heading is printed together with
                                    // tuottamattomat, so the section looks right only when that
                                    // element comes first among the distances.
                                    if (l.item(j).getNodeName().equals("tuottamattomat")) {
                                        sb.append(String.format(
                                                lformat, "KILOMETRIT"));
                                        sb.append(String.format(
                                                format, "Tuottamaton",
                                                kmf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }

                                    if (l.item(j).getNodeName().equals("tuottavat")) {
                                        sb.append(String.format(
                                                format, "Tuottava",
                                                kmf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }

                                    if (l.item(j).getNodeName().equals("omaajo")) {
                                        sb.append(String.format(
                                                format, "Oma-ajo",
                                                kmf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }

                                    // Likewise, the TILITETTÄVÄÄ heading is tied to kateiset being
                                    // the first money element.
                                    if (l.item(j).getNodeName().equals("kateiset")) {
                                        sb.append(String.format(
                                                lformat, "TILITETTÄVÄÄ"));
                                        sb.append(String.format(
                                                format, "Käteinen",
                                                moneyf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }
                                    if (l.item(j).getNodeName().equals("korttimaksut")) {
                                        sb.append(String.format(
                                                format, "Kortit",
                                                moneyf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }
                                    if (l.item(j).getNodeName().equals("laskutukset")) {
                                        sb.append(String.format(
                                                format, "Laskutus",
                                                moneyf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }
                                    if (l.item(j).getNodeName().equals("ennakkomaksut")) {
                                        sb.append(String.format(
                                                format, "Ennakkomaksu",
                                                moneyf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }
                                    // A separator line is placed before the gross total, which is
                                    // followed by the net line from netto.
                                    if (l.item(j).getNodeName().equals("brutto")) {
                                        sb.append(String.format(
                                                lformat, "------------------------------------"));
                                        sb.append(String.format(
                                                format, "Yhteensä",
                                                moneyf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }
                                    if (l.item(j).getNodeName().equals("netto")) {
                                        sb.append(String.format(
                                                format, "Summa ALV 0%",
                                                moneyf.format(Double.valueOf(l.item(j).getTextContent()))));
                                    }
                                }
                                // Two lines of 29 spaces (20 padded label, a space, 8 padded
                                // value) separate one shift from the next.
                                sb.append(String.format(format, "", ""));
                                sb.append(String.format(format, "", ""));
                            }
                        }
                    }
                    else {

                        // Yksinkertaistettu raportti valitulta aikaväliltä
                        sb.append(String.format(
                                format,
                                "Raportin Alku",
                                startDateValue.getText().toString()));
                        sb.append(String.format(
                                format,
                                "Raportin Loppu",
                                endDateValue.getText().toString()));
                        sb.append(String.format(
                                lformat, "KILOMETRIT"));
                        sb.append(String.format(
                                format, "Tuottamaton",
                                kmf.format(Double.valueOf(reportDoc.getElementsByTagName("tuottamattomat").item(0).getTextContent()))));
                        sb.append(String.format(
                                format, "Tuottava",
                                kmf.format(Double.valueOf(reportDoc.getElementsByTagName("tuottavat").item(0).getTextContent()))));
                        sb.append(String.format(
                                format, "Oma-ajo",
                                kmf.format(Double.valueOf(reportDoc.getElementsByTagName("omaajo").item(0).getTextContent()))));

                        sb.append(String.format(
                                lformat, "TILITETTÄVÄÄ"));
                        sb.append(String.format(
                                format, "Käteinen",
                                moneyf.format(Double.valueOf(reportDoc.getElementsByTagName("kateiset").item(0).getTextContent()))));
                        sb.append(String.format(
                                format, "Kortit",
                                moneyf.format(Double.valueOf(reportDoc.getElementsByTagName("korttimaksut").item(0).getTextContent()))));
                        sb.append(String.format(
                                format, "Laskutus",
                                moneyf.format(Double.valueOf(reportDoc.getElementsByTagName("laskutukset").item(0).getTextContent()))));
                        sb.append(String.format(
                                format, "Ennakkomaksu",
                                moneyf.format(Double.valueOf(reportDoc.getElementsByTagName("ennakkomaksut").item(0).getTextContent()))));
                        sb.append(String.format(
                                lformat, "------------------------------------"));
                        sb.append(String.format(
                                format, "Yhteensä",
                                moneyf.format(Double.valueOf(reportDoc.getElementsByTagName("brutto").item(0).getTextContent()))));
                        sb.append(String.format(
                                format, "Summa ALV 0%",
                                moneyf.format(Double.valueOf(reportDoc.getElementsByTagName("netto").item(0).getTextContent()))));
                    }

                    // Parseröinti ok, näytetään ui-threadille
                    accountInfo.post(new Runnable() {
                        @Override
                        public void run() {
                            accountInfo.setText(sb);
                        }
                    });

                    // Parseröinti ok, asetetaan tulostus
                    printButton.post(new Runnable() {
                        @Override
                        public void run() {
                            printButton.setEnabled(true);
                            printButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View w) {
                                    try {
                                        // The receipt formatter is chosen by the printer model
                                        // read from configuration on every tap, so a changed
                                        // setting takes effect without reopening the screen.
                                        ReceiptFormatter printReceiptFormat = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
                                        // The same receipt goes to AppGlobals.Printer and then to
                                        // AppGlobals.NetsPCI; if the first send throws IOException
                                        // the second is skipped, and the error is logged and shown
                                        // in a dialog.
                                        printReceiptFormat.feed(1);
                                        printReceiptFormat.load(sb.toString());
                                        printReceiptFormat.feed(3);
                                        printReceiptFormat.sendToPrinter(AppGlobals.Printer);
                                        printReceiptFormat.sendToNetsPrinter(AppGlobals.NetsPCI);
                                    } catch (IOException e) {
                                        Logger.getLogger("AccountViewerActivity").error("Print receipt", e);
                                        ApeAndroid.showDialogOk(R.string.error_title, R.string.printer_bt_error, AccountViewerActivity.this);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Any parsing failure shows the unformatted reply and disables printing, so an
                    // earlier report cannot be printed as if it belonged to this one.
                    accountInfo.post(new Runnable() {
                        @Override
                        public void run() {
                            accountInfo.setText(reportXml);
                            printButton.setEnabled(false);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
        // Tilityspyyntö lähtee
        try {
            // Päivämäärät palvelimen muotoon
            comm.getAccountReport(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId),
                    pinField.getText().toString(),
                    AppGlobals.Comm.get("apecomm0").getSessionInfo().YID,
                    sdf.format(sdf2.parse(startDateValue.getText().toString())),
                    sdf.format(sdf2.parse(endDateValue.getText().toString())));
        } catch (ParseException e) {
            // A date that fails to parse stops the request from being sent, and the waiting
            // message stays on screen. The request always uses the "apecomm0" session's
            // ShortUserId and YID, whichever connection carries it.
            e.printStackTrace();
        } catch (ApeCommException e) {
            // The handler set above stays registered on the connection even when sending fails.
            Log.e("AVA", "onGetInfoClicked", e);
            accountInfo.setText(R.string.reports_get_error);
        }
    }

    /**
     * Builds and returns a new list from the children of a driverShiftBreaks element; the list
     * passed in is neither read nor changed, and the caller replaces its own list with the result.
     */
    private List<Tauko> getBreaks(List<Tauko> tauot, NodeList breakList) {

        // A fresh list per call, so breaks from earlier shifts never carry over.
        List<Tauko> tempTauot = new ArrayList<Tauko>();
        if (breakList != null && breakList.getLength() > 0) {
            // Each child of the break list is treated as one break whose own children may hold
            // breakStart and breakEnd.
            for (int k = 0; k < breakList.getLength(); k++) {
                NodeList brs = breakList.item(k).getChildNodes();

                // If a tag appears twice within one break, the last occurrence wins.
                Tauko tauko = new Tauko();
                for (int l = 0; l < brs.getLength(); l++) {
                    if (brs.item(l).getNodeName().equals("breakStart"))
                        tauko.start = brs.item(l).getTextContent();
                    if (brs.item(l).getNodeName().equals("breakEnd"))
                        tauko.end = brs.item(l).getTextContent();
                }
                // A break is kept only when both its start and end text are present and non-empty.
                // Child nodes matching neither tag name, such as whitespace text nodes, are skipped
                // by the name checks above.
                if (tauko.start != null && tauko.end != null && !tauko.start.isEmpty() && !tauko.end.isEmpty())
                    tempTauot.add(tauko);
            }
        }
        return tempTauot;
    }

    /**
     * Holds the unparsed start and end text of one break; the report parses them with ApeFormat's
     * SQL date-time format when printing.
     */
    class Tauko {
        public String start;
        public String end;
    }

    /**
     * Asks for the fuel card report and shows the reply text exactly as received; this result is
     * never printable.
     */
    public void onGetFuelCard(View view) {

        imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
        // This request needs a PIN, so an empty field only shows a toast and sends nothing.
        if (pinField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Syötä PIN-koodi", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the request so the print button cannot print an earlier report while
        // fuel card text is on screen.
        printButton.setEnabled(false);

        accountInfo.setText("Haetaan tietoja...");
        // Always uses "apecomm0", ignoring the server chooser.
        ApeComm comm = AppGlobals.Comm.get("apecomm0");

        // Asetetaan handler vastaanottamaan ja esittämään tankkauskortin tiedot
        comm.setFuelReportHandler(new IApeCommHandler() {
            @Override
            public void handleFuelReport(final String textOfReport) {
                // The handler does no parsing; it only posts the text to the UI thread.
                accountInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        accountInfo.setText(textOfReport);
                    }
                });
            }
        });

        // Tankkausraportin pyyntö
        try {
            comm.getFuelCard(pinField.getText().toString());
        }
        catch (ApeCommException e) {
            Log.e("AVA", "onGetFuelCard", e);
            // The error text replaces the waiting message, and the print button stays disabled.
            accountInfo.setText(R.string.reports_get_error);
        }
    }

    /**
     * Builds the fee listing synchronously on the UI thread from FeeTable, with no request and no
     * PIN, so the view can be updated directly.
     */
    public void onGetFeesClicked(View view) {

        imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);

        final StringBuilder sb = new StringBuilder();
        sb.append(String.format(lformat, "TAKSAT"));
        sb.append(String.format(lformat, ""));

        JSONObject feeTable = FeeTable.getFeeTable();
        // The full fee table JSON is written to the debug log on every call.
        Log.d("testi", feeTable.toString());

        try {

            // Ilmaistaan, monenko taksaluokan välein aloitusmaksun kerroin kasvaa
            if (AppGlobals.Conf.has("initialFeeType")) {
                // The heading compares the setting as a string, while the multiplier below reads
                // it as an int; type 3 gets no heading line.
                if (AppGlobals.Conf.getString("initialFeeType").equals("1")) {
                    sb.append(String.format(
                            lformat, "Kerroin 4 taksaluokan välein"));
                }
                else if (AppGlobals.Conf.getString("initialFeeType").equals("2")) {
                    sb.append(String.format(
                            lformat, "Kerroin 2 taksaluokan välein"));
                }
            }

            // Aloitusmaksut
            JSONArray sl = feeTable.getJSONObject("InitialFees").getJSONArray("InitialFee");
            // 0 means no multiplier annotation: type 1 gives 4, types 2 and 3 give 2, and any
            // other value leaves 0. A value that cannot be read as an int throws JSONException and
            // takes the error path.
            int initialFeeClassMultiplier = 0;

            if (AppGlobals.Conf.has("initialFeeType")) {
                if (AppGlobals.Conf.getInt("initialFeeType") == 1)
                    initialFeeClassMultiplier = 4;
                else if (AppGlobals.Conf.getInt("initialFeeType") == 2 || AppGlobals.Conf.getInt("initialFeeType") == 3)
                    initialFeeClassMultiplier = 2;
            }

            // Starting fees are listed as label and money value, in array order.
            for (int i = 0; i < sl.length(); i++) {
                sb.append(String.format(
                        format,
                        sl.getJSONObject(i).getString("label"),
                        moneyf.format(sl.getJSONObject(i).getDouble("price"))));
            }

            sb.append(String.format(lformat, ""));
            sb.append(String.format(format, "HENKILÖT", "€/km"));

            // Fee class t is zero-based: t = 0 is the first class.
            JSONArray pl = feeTable.getJSONObject("Fees").getJSONArray("Fee");
            for (int t = 0; t < pl.length(); t++) {
                String classInitialFee = "";
                // With type 1 (divisor 4), t = 0–3 get nothing, t = 4–7 get "Aloitus x 2" and t =
                // 8 gets "x 3". With type 2 (divisor 2), t = 2–3 get "x 2" and t = 4–5 get "x 3".
                if (initialFeeClassMultiplier != 0 && (t / initialFeeClassMultiplier) > 0) {
                    // The setting is read again on each pass; this branch is reached only when the
                    // multiplier is non-zero, so the key is known to exist.
                    if (AppGlobals.Conf.getInt("initialFeeType") != 3) {
                        classInitialFee = " (Aloitus x " + ((t / initialFeeClassMultiplier) + 1) + ")";
                    }
                    else {
                        // Tyypillä 3 kerroin näytetään vasta viidennestä luokasta alkaen
                        if (t > 3) {
                            // Type 3 uses t / 2 without the + 1, from t = 4 onward: t = 4–5 show
                            // "x 2", t = 6–7 show "x 3", and t = 2–3 show nothing. The suffix
                            // makes the label longer, so it can run past the 20-column label
                            // width.
                            classInitialFee = " (Aloitus x " + (t / initialFeeClassMultiplier) + ")";
                        }
                    }
                }
                // Formatoidaan taksa, joka sisältää kerrottuina alustuksen
                sb.append(String.format(
                        format,
                        pl.getJSONObject(t).getString("label") + classInitialFee,
                        moneyf.format(pl.getJSONObject(t).getDouble("price"))));
            }

            sb.append(String.format(lformat, ""));
            sb.append(String.format(lformat, "LISÄT"));
            JSONArray el = feeTable.getJSONObject("Extras").getJSONArray("Extra");
            // Extras are listed as label and price in array order, after the LISÄT heading.
            for (int k = 0; k < el.length(); k++) {
                sb.append(String.format(
                        format,
                        el.getJSONObject(k).getString("label"),
                        moneyf.format(el.getJSONObject(k).getDouble("price"))));

            }
        } catch (JSONException e) {
            // A malformed table shows an error and returns before printing is enabled, so only a
            // fully built listing can be printed.
            e.printStackTrace();
            accountInfo.setText(getString(R.string.error_retrieving_data));
            printButton.setEnabled(false);
            return;
        }

        // The print listener captures this call's StringBuilder, replacing any listener a previous
        // account report installed.
        printButton.setEnabled(true);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                try {
                    ReceiptFormatter printReceiptFormat = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
                    printReceiptFormat.feed(1);
                    printReceiptFormat.load(sb.toString());
                    printReceiptFormat.feed(3);
                    printReceiptFormat.sendToPrinter(AppGlobals.Printer);
                    printReceiptFormat.sendToNetsPrinter(AppGlobals.NetsPCI);
                } catch (IOException e) {
                    Logger.getLogger("AccountViewerActivity").error("Print receipt", e);
                    ApeAndroid.showDialogOk(R.string.error_title,R.string.printer_bt_error, AccountViewerActivity.this);
                }
            }
        });
        // The text is shown last, only after the whole table was built and printing was set up.
        accountInfo.setText(sb.toString());
    }

    public void close(View view) {
        // Closes the screen; a reply arriving afterwards still goes to the handler registered on
        // the connection.
        finish();
    }
}
