/*
 * Shows an order offer received as XML, plays a notification sound and lets the driver accept or
 * decline it, with an optional countdown that answers automatically when it runs out. onCreate
 * parses the XML through loadOrderToView into the shared document and orderID fields, which the
 * timer, the accept, decline and ident handlers and the server-withdrawal callback all read later.
 * Accepting sends the accept, stores the order with two extra elements and prints an order slip
 * twice: once section by section to AppGlobals.Printer and once as a single batch to
 * AppGlobals.NetsPCI. Every path that answers the offer ends in finish().
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class OrderAcceptActivity extends Activity {

    /**
     * Intent extra keys: the order XML string, an order id, and a flag that shows the offer
     * read-only with only a close button and no countdown.
     */
    public static final String EXTRA_ORDERXML_TO_DISPLAY = "fi.dallatra.ape.OrderAcceptXML";
    public static final String EXTRA_ORDERID_TO_DISPLAY = "fi.dallatra.ape.OrderAcceptID";
    public static final String EXTRA_READONLY_DISPLAY = "fi.dallatra.ape.OrderAcceptReadOnly";


    private TextView tvTimeout;
    private TextView tvDuedate;
    private TextView tvArea;
    private TextView tvAddress;
    private TextView tvCustName;
    private TextView tvCustPhone;
    private TextView tvDesc1;
    private TextView tvTitleId;
    private TextView tvDriverInfo ;
    private TextView tvCustomerCount;
    private TextView tvDesc2;
    private Button btnAccept;
    private Button btnDecline;
    private Button btnJustClose;
    /**
     * Seconds left before the automatic answer; loadOrderToView replaces the initial 31 with
     * ACCEPT_TIMEOUT divided by 1000, and the timer thread decrements it down to 0.
     */
    private int timeLeft = 31;
    /**
     * Parsed order XML shared by loadOrderToView, autoTimeoutTimer, the accept handler and
     * onShowIdent; accept appends elements to it before saving.
     */
    private Document document = null;
    private Logger log;
    private Timer timer;

    private boolean ennakko;
    private RadioGroup etaGroup;
    private RadioButton eta5Radio;
    private RadioButton eta10Radio;
    private RadioButton eta15Radio;
    private RadioButton etaOver15Radio;
    private TextView etaLabel;
    /**
     * Read from the autoAccept setting; when true the decline button is hidden and no countdown is
     * started.
     */
    private boolean forceAccept ;



    private Ringtone ringTone;
    private GestureDetector ges;

    final String FORMAT_LR = "%-13s%19s%n"; /* LR = LefRight */
    final String FORMAT_L = "%s%n";
    /**
     * df formats the due date for display from a resource pattern, while dfSql parses the DUEDATE
     * text in its yyyy-MM-dd HH:mm:ss form.
     */
    private DateFormat df;
    private DateFormat dfSql;
    private ReceiptFormatter receipt;
    /**
     * Set from the ID element in loadOrderToView and used to match withdrawal messages and to
     * address the accept and decline requests.
     */
    private String orderID = null;

    public OrderAcceptActivity() {
        super();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from posting updates or auto clicks into a
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        // A looping ringtone would keep sounding after the screen closes, so it is stopped here.
        if (ringTone != null)
            if (ringTone.isPlaying()) {
                ringTone.stop();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        // The receipt formatter is chosen by the configured printer model and reused for every
        // section the accept handler prints.
        String model = AppGlobals.Conf.optString("BT.Printer.Model");
        receipt = ReceiptFormatter.getForModel(model);
        if (ApeUtil.getTheme() == 1) {
            setContentView(R.layout.activity_order_accept);
        } else {
            setContentView(R.layout.activity_order_accept_day);
        }
        df = new SimpleDateFormat(getString(R.string.simpledateformat_datetime));
        dfSql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        btnAccept = (Button) findViewById(R.id.activity_orderaccept_acceptbtn);
        btnDecline = (Button) findViewById(R.id.activity_orderaccept_declinebtn);
        btnJustClose = (Button) findViewById(R.id.activity_orderaccept_closebtn);
        this.forceAccept = AppGlobals.Conf.optBoolean("autoAccept");
        if ( forceAccept) {
            btnDecline.setVisibility(View.INVISIBLE);
        }
        tvTitleId = (TextView) findViewById(R.id.orderaccept_title_id);
        tvTimeout = (TextView) findViewById(R.id.orderaccept_timer);
        tvDuedate = (TextView) findViewById(R.id.orderaccept_duedate);
        tvArea = (TextView) findViewById(R.id.orderaccept_area);
        tvAddress = (TextView) findViewById(R.id.orderaccept_address);
        tvCustName = (TextView) findViewById(R.id.orderaccept_custname);
        tvCustPhone = (TextView) findViewById(R.id.orderaccept_custphone);
        tvDesc1 = (TextView) findViewById(R.id.orderaccept_desc1);
        // The first description field is hidden whenever KemiCheck returns true for the configured
        // company name; an absent name defaults to an empty string, which never matches.
        if (KemiCheck(AppGlobals.Conf.optString("cCompanyName", ""))) {
            tvDesc1.setVisibility(View.INVISIBLE);
        } else {
            tvDesc1.setVisibility(View.VISIBLE);
        }
        tvCustomerCount = (TextView) findViewById(R.id.orderaccept_CustomerCount);
        tvDesc2 = (TextView) findViewById(R.id.orderaccept_desc2);
        tvDriverInfo = (TextView) findViewById(R.id.orderaccept_driver_info);
        tvTimeout.setText("");
        etaGroup = findViewById(R.id.orderaccept_etagroup);
        eta5Radio = findViewById(R.id.orderaccept_eta5);
        eta10Radio = findViewById(R.id.orderaccept_eta10);
        eta15Radio = findViewById(R.id.orderaccept_eta15);
        etaOver15Radio = findViewById(R.id.orderaccept_eta_over15);
        etaLabel = findViewById(R.id.orderaccept_etalabel);
        log = LogManager.getLogger(OrderAcceptActivity.class.getSimpleName());


        // Any failure while loading the order, such as a missing tag, an unparsable date or a
        // non-numeric timeout, lands in the catch and finishes the activity; the ringtone and
        // handler setup below still run.
        try {
            String xmlString = getIntent().getStringExtra(OrderAcceptActivity.EXTRA_ORDERXML_TO_DISPLAY);
            loadOrderToView(xmlString);
            boolean isReadonly = getIntent().getBooleanExtra(OrderAcceptActivity.EXTRA_READONLY_DISPLAY, false);
            if (isReadonly) {
                btnAccept.setVisibility(View.GONE);
                btnDecline.setVisibility(View.GONE);
                btnJustClose.setVisibility(View.VISIBLE);
            } else {
                // The countdown only runs for an answerable offer without auto accept, so in
                // auto-accept mode the offer stays open until a button is pressed or the server
                // withdraws it.
                if (!forceAccept) {
                    autoTimeoutTimer(xmlString);
                }
            }
        } catch (Exception e) {
            log.error("loadOrderToView:" + e.getMessage());
            finish();
        }

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringTone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            if (ringTone != null) {
                // setLooping exists only from API 28, so older devices always play the sound once;
                // the tdsSoundForever preference chooses looping on newer ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SharedPreferences appSettings = getSharedPreferences("appSettings", Context.MODE_PRIVATE);
                    boolean tdsForever = appSettings.getBoolean("tdsSoundForever", false);
                    if (tdsForever) {
                        ringTone.setLooping(true);
                    } else {
                        ringTone.setLooping(false);
                    }
                }
                ringTone.play();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }


        // close the offer if the server withdraws it
        Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).setOrderOfferedRemoveHandler(new IApeCommHandler() {

            @Override
            public void handleOrderOfferedRemove(final String oid) {
                // Only a withdrawal for the order on screen closes it; runOnUiThread moves the
                // toast and finish onto the main thread.
                if (orderID.equals(oid)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            log.debug("Closing order offer, received ORDER_REMOVE_OFFERED for order " + oid);
                            Toast.makeText(OrderAcceptActivity.this, " Order has been cancelled : ", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }

        });


        // A single tap anywhere on the screen silences the ringtone through onMainScrollerClicked.
        ges = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                log.debug("onSingleTapUp: " + e.toString());
                onMainScrollerClicked(null);
                return false;
            }

        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is first shown to the gesture detector and then dispatched normally, so
        // buttons and radio buttons keep working while taps stop the sound.
        ges.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads each field as the text of the first element with that tag; a missing tag makes item(0)
     * null and throws, which onCreate handles by finishing.
     */
    private void loadOrderToView(String xmlString) throws Exception {
        Date dt;
        document = AppGlobals.AFS.readXmlDocument(xmlString);
        orderID = document.getDocumentElement()
                .getElementsByTagName("ID").item(0).getTextContent();
        // DUEDATE must be in yyyy-MM-dd HH:mm:ss form; for example 2020-01-31 14:05:00 is parsed
        // by dfSql and then shown in the resource pattern.
        dt = dfSql.parse(document.getDocumentElement()
                .getElementsByTagName("DUEDATE").item(0).getTextContent());
        tvDuedate.setText(df.format(dt));
        tvArea.setText(document.getDocumentElement()
                .getElementsByTagName("ALUE").item(0).getTextContent());
        tvAddress.setText(document.getDocumentElement()
                .getElementsByTagName("OSOITE").item(0).getTextContent());
        tvCustName.setText(document.getDocumentElement()
                .getElementsByTagName("CUST_NAME").item(0).getTextContent());
        tvCustPhone.setText(document.getDocumentElement()
                .getElementsByTagName("CUST_PHONE").item(0).getTextContent());
        tvDesc1.setText(document.getDocumentElement()
                .getElementsByTagName("SELITE").item(0).getTextContent());
        tvCustomerCount.setText(document.getDocumentElement()
                .getElementsByTagName("CUSTOMERCOUNT").item(0).getTextContent());
        tvDesc2.setText(document.getDocumentElement()
                .getElementsByTagName("TUNNISTE").item(0).getTextContent());


        // The driver info line is set from DRIVER_INFO when that text is present and otherwise
        // blanked.
        if (document.getDocumentElement().getElementsByTagName("DRIVER_INFO").item(0).getTextContent() != null
                && document.getDocumentElement().getElementsByTagName("DRIVER_INFO").item(0).getTextContent() != ""
        ) {
            tvDriverInfo.setText(document.getDocumentElement()
                    .getElementsByTagName("DRIVER_INFO").item(0).getTextContent());

        }
        else{
            tvDriverInfo.setText("");
        }

        // An ENNAKKO value of exactly 0 gets the SUORATILAUS title and the ETA choices; any other
        // value gets the ENNAKKOTILAUS title and hides them.
        if (document.getElementsByTagName("ENNAKKO").item(0).getTextContent().equals("0")) {
            tvTitleId.setText("SUORATILAUS");
            etaLabel.setVisibility(View.VISIBLE);
            etaGroup.setVisibility(View.VISIBLE);
        } else {
            tvTitleId.setText("ENNAKKOTILAUS");
            etaLabel.setVisibility(View.GONE);
            etaGroup.setVisibility(View.GONE);
        }


        // ACCEPT_TIMEOUT is in milliseconds and integer division drops the remainder, so 30500
        // becomes 30 seconds and anything under 1000 becomes 0, which answers on the first tick.
        timeLeft = Integer.valueOf(document.getDocumentElement().getElementsByTagName("ACCEPT_TIMEOUT").item(0).getTextContent());
        timeLeft = timeLeft / 1000;

    }

    /**
     * Called with a null view from the tap listener; it only acts and shows the toast while the
     * ringtone is actually playing.
     */
    private void onMainScrollerClicked(View view) {
        log.debug("Main scroller clicked, stopping ringtone");
        if (ringTone != null) {
            if (ringTone.isPlaying()) {
                log.debug("Stopping ringtone");
                ringTone.stop();
                Toast.makeText(this, this.getString(R.string.orderaccept_ringtone_stopped), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Counts down the accept timeout; when it runs out the order is declined, or accepted if the order asks for it
    private void autoTimeoutTimer(String xmlString) {
        // The XML is parsed again into document; if that parse fails, the document from
        // loadOrderToView is kept.
        try {
            document = AppGlobals.AFS.readXmlDocument(xmlString);
        } catch (IOException | SAXException e) {
            log.error(e);
        }
        final int acceptOnTimeout;
        // A missing ACCEPT_ON_TIMEOUT_TAG means 0, and only the value 1 auto-accepts; a
        // non-numeric value throws NumberFormatException back into onCreate's catch, which
        // finishes the activity.
        if (document != null && document.getDocumentElement().getElementsByTagName("ACCEPT_ON_TIMEOUT_TAG").getLength() > 0) {
            acceptOnTimeout = Integer.valueOf(document.getDocumentElement().getElementsByTagName("ACCEPT_ON_TIMEOUT_TAG").item(0).getTextContent());
        } else {
            acceptOnTimeout = 0;
        }

        timer = new Timer();
        // Ticks start immediately and repeat every second on the timer's own thread, so the label
        // update and any click are posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tvTimeout.post(new Runnable() {
                    public void run() {
                        // With timeLeft at 30 the first tick shows 30 sek; the decrement after the
                        // post usually runs before the posted update, so the label often shows the
                        // already decremented value.
                        tvTimeout.setText(timeLeft + " sek");
                        // Once accept or decline has closed the offer, later ticks answer
                        // nothing.
                        if (timeLeft <= 0 && !isFinishing()) {
                            if (acceptOnTimeout == 1) {
                                log.info("Timed out Waiting Accept for order " + orderID + " auto accepted as accept on timeout is true.");
                                btnAccept.performClick();
                            } else {
                                log.info("Timed out Waiting Accept for order " + orderID);
                                btnDecline.performClick();
                            }
                        }
                    }
                });
                // The counter stops at 0 instead of going negative, so every later tick sees
                // timeLeft <= 0 until the activity finishes.
                if (timeLeft > 0) {
                    timeLeft--;
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so this overwrites the value loadOrderToView
        // derived and the countdown resumes where it stopped rather than restarting.
        timeLeft = savedInstanceState.getInt("timeLeft");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the remaining seconds so a recreated activity can resume the countdown.
        outState.putInt("timeLeft", timeLeft);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached by the decline button or by the timer's performClick; a failed send is only logged,
     * and the screen closes either way.
     */
    public void onDeclineOrderClicked(View view) {
        log.info("DECLINE ORDER: " + orderID);
        try {
            // send decline for order
            Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).sendDeclineTdsOrder(orderID);

        } catch (Exception ex) {
            log.error("Error sending ORDER_DECLINE", ex);
        }
        finish();
    }

    public void onAcceptOrderClicked(View view) {
        //eta message
        String etaText = "";
        // getCheckedRadioButtonId returns -1 when no ETA is chosen, leaving the text empty, as it
        // always is for offers whose ETA group was hidden.
        if (etaGroup.getCheckedRadioButtonId() != -1) {
            int eta = etaGroup.getCheckedRadioButtonId();
            if (eta == R.id.orderaccept_eta5) {
                    etaText = "Arvioitu noutoaika: 5 minuuttia";
            } else if (eta == R.id.orderaccept_eta10) {
                    etaText = "Arvioitu noutoaika: 10 minuuttia";
            } else if (eta == R.id.orderaccept_eta15) {
                    etaText = "Arvioitu noutoaika: 15 minuuttia";
            } else if (eta == R.id.orderaccept_eta_over15) {
                    etaText = "Arvioitu noutoaika: yli 15 minuuttia";
            }
        }
        log.info("ACCEPT ORDER: " + orderID);
        try {
            // send away accept for order
            Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).sendAcceptTdsOrder(orderID, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + " " + etaText);
            log.info("** SAVING ORDER TO LOCAL STORAGE");
            // save to local storage
            Element e;
            // The configured meter discount and the comm channel name are appended to the order
            // document, so the saved order_ file carries them along with the server XML.
            e = document.createElement("_APE_DISCOUNT");
            e.setTextContent(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
            document.getDocumentElement().appendChild(e);
            e = document.createElement("_APECOMM");
            e.setTextContent("apecomm0");
            document.getDocumentElement().appendChild(e);
            AppGlobals.AFS.storageSaveFile("order_", orderID, document, "apecomm0");
            String model = AppGlobals.Conf.optString("BT.Printer.Model");
            // A second formatter for the same model collects every line printed below and is sent
            // once at the end to the NetsPCI device, while receipt is flushed to the Bluetooth
            // printer section by section.
            ReceiptFormatter forKoodari = ReceiptFormatter.getForModel(model);
            // Raw control sequences are sent only when a Bluetooth printer object exists; the
            // formatter flushes below receive AppGlobals.Printer either way.
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_HEIGHT_ON);
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_WIDTH_ON);
            }
            // print the order slip on acceptance
            String Order="Tilausnumero " + document.getDocumentElement().getElementsByTagName("ID").item(0).getTextContent();
            receipt.printL(Order);
            forKoodari.printL(Order);
            // Headings are flushed with sendToPrinterNoInit and values with sendToPrinter, and
            // receipt is reloaded before each new section while forKoodari keeps accumulating.
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("\n");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_HEIGHT_OFF);
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_WIDTH_OFF);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String NoutoAika="Noutoaika";
            receipt.printL(NoutoAika);
            forKoodari.printL(NoutoAika);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            // The due date is parsed again with the shared SQL date-time format and printed
            // without the year.
            Date duedate = ApeFormat.sqlDateTimeFormat().parse(document.getDocumentElement().getElementsByTagName("DUEDATE").item(0).getTextContent());
            SimpleDateFormat df= ApeFormat.dateTimeNoYearFormat();
            String DueDate = df.format(duedate);
            receipt.printL(DueDate);
            forKoodari.printL(DueDate);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Nouto_osoite="Nouto-osoite";
            receipt.printL(Nouto_osoite);
            forKoodari.printL(Nouto_osoite);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            String Osoite = document.getDocumentElement().getElementsByTagName("OSOITE").item(0).getTextContent();
            receipt.printL(Osoite);
            forKoodari.printL(Osoite);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Nimi="Nimi";
            receipt.printL(Nimi);
            forKoodari.printL(Nimi);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            String Cust_Name = document.getDocumentElement().getElementsByTagName("CUST_NAME").item(0).getTextContent();
            receipt.printL(Cust_Name);
            forKoodari.printL(Cust_Name);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Puhelin="Puhelin";
            receipt.printL(Puhelin);
            forKoodari.printL(Puhelin);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            String CUST_PHONE = document.getDocumentElement().getElementsByTagName("CUST_PHONE").item(0).getTextContent();
            receipt.printL(CUST_PHONE);
            forKoodari.printL(CUST_PHONE);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Henkilöt="Henkilöt";
            receipt.printL(Henkilöt);
            forKoodari.printL(Henkilöt);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            String Customercount = document.getDocumentElement().getElementsByTagName("CUSTOMERCOUNT").item(0).getTextContent();
            receipt.printL(Customercount);
            forKoodari.printL(Customercount);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Kohde="Kohde";
            receipt.printL(Kohde);
            forKoodari.printL(Kohde);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            String selite = document.getDocumentElement().getElementsByTagName("SELITE").item(0).getTextContent();
            receipt.printL(selite);
            forKoodari.printL(selite);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Selite="Selite";
            receipt.printL(Selite);
            forKoodari.printL(Selite);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            String Tunniste = document.getDocumentElement().getElementsByTagName("TUNNISTE").item(0).getTextContent();
            receipt.printL(Tunniste);
            forKoodari.printL(Tunniste);
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Tyyppi="Tyyppi";
            receipt.printL(Tyyppi);
            forKoodari.printL(Tyyppi);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            if (document.getElementsByTagName("ENNAKKO").item(0).getTextContent().equals("0")) {
                String Suoratilaus="Suoratilaus";
                receipt.printL(Suoratilaus);
                forKoodari.printL(Suoratilaus);
            } else {
                String Ennakkotilaus="Ennakkotilaus";
                receipt.printL(Ennakkotilaus);
                forKoodari.printL(Ennakkotilaus);
            }
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Sopimushinta ="Sopimushinta";
            receipt.printL(Sopimushinta);
            forKoodari.printL(Sopimushinta);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            // A contract price above zero is printed as it appears in the XML; zero, or any
            // negative value, prints the no_button string, and a non-numeric value throws into the
            // general catch, which stops the remaining printing.
            if (Double.valueOf(document.getElementsByTagName("SOPIMUS_HINTA").item(0).getTextContent()) > 0.00) {
                String Fixed_Price=document.getDocumentElement().getElementsByTagName("SOPIMUS_HINTA").item(0).getTextContent();
                receipt.printL(Fixed_Price);
                forKoodari.printL(Fixed_Price);
            } else {
                String Ei=getString(R.string.no_button);
                receipt.printL(Ei);
                forKoodari.printL(Ei);
            }
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");
            if (AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }
            String Laskutuslupa="Laskutuslupa";
            receipt.printL(Laskutuslupa);
            forKoodari.printL(Laskutuslupa);
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");
            // Only a LASKUTUS value of exactly 1 prints Kyllä; anything else prints Ei.
            if (document.getDocumentElement().getElementsByTagName("LASKUTUS").item(0).getTextContent().equals("1")) {
                String kyllä="Kyllä";
                receipt.printL(kyllä);
                forKoodari.printL(kyllä);
            } else {
                String ei="Ei";
                receipt.printL(ei);
                forKoodari.printL(ei);
            }
            receipt.sendToPrinter( AppGlobals.Printer);
            receipt.load("");
            // Three feed lines end both slips; the NetsPCI copy switches to big font only just
            // before its single send.
            receipt.feed(3);
            forKoodari.feed(3);
            receipt.sendToPrinter(AppGlobals.Printer);
            forKoodari.enableBigFont(true);
            forKoodari.sendToNetsPrinter(AppGlobals.NetsPCI);
         } catch (ApeCommException ex) {
            // The accept did not reach the server, so the order is not the driver's.
            log.error("onAcceptOrderClicked FAIL", ex);
            Toast.makeText(getApplicationContext(), R.string.main_openorders_error, Toast.LENGTH_LONG).show();
         } catch (Exception ex) {
            log.error("onAcceptOrderClicked FAIL", ex);
        }
        // The screen closes whether the accept succeeded or not.
        finish();
    }

    /**
     * Shows the order ID and customer name in a short toast near the top; nothing happens if no
     * document was loaded.
     */
    public void onShowIdent(View view) {
        if (document != null) {
            String orderId = document.getDocumentElement()
                    .getElementsByTagName("ID").item(0).getTextContent();
            String customerName = document.getDocumentElement()
                    .getElementsByTagName("CUST_NAME").item(0).getTextContent();
            Toast toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.orderaccept_id) + ": " + orderId + "\n" + getString(R.string.orderaccept_ssn) + ": " + customerName, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10);
            toast.show();
        }
    }

    /**
     * Returns true only when cCompanyName equals one fixed name and it is Monday to Friday with
     * the hour from 6 to 15, that is 06:00 to 15:59; a Wednesday at 15:30 gives true, while 16:00
     * or any Saturday gives false.
     */
    public boolean KemiCheck(String cCompanyName) {
        boolean closed = false;

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if (cCompanyName.equals("Kemin Taksipalvelu")) {
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                    || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                if ((hour >= 6 && hour <= 15)) {
                    closed = true;
                }
            }
        }
        return closed;
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Callback shape that carries whether an order was accepted together with its parsed document.
     */
    public interface IOrderAcceptListener {
        public void orderAcceptance(boolean accepted, Document doc);
    }
}
