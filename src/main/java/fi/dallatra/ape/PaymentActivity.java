/*
 * Lets the user settle a trip fare held in a FeeCounter received through the intent, by cash, card
 * terminal or manual card, several billing dialogs, school list or prepaid confirmation, with
 * discounts, split shares, a changed sum and a split between an omavastuu part and a second billed
 * part driven by kelaToggle. onCreate reads the counter and an optional Reservation and enables,
 * disables or hides controls from session info, configuration and reservation flags. Each pay path
 * sets the counter's pay method, calls counter.Pay, opens Receipt with the counter and calls
 * closePayment once the amount to pay is zero, returning the counter as the activity result. The
 * dialogs and listeners share the counter, reservation, customers, filteredCustomers, kelaAmount
 * and omavastuu fields, so onKELAClicked must set kelaAmount and omavastuu before
 * openKELABillingDialog bills them. Customer and CustomAdapter back a searchable customer spinner
 * filled from the customer_companies2 table.
 */
package fi.dallatra.ape;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.InputFilterMinMax;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Activity for payments, PayDialog
 */
public class PaymentActivity extends Activity {
    /**
     * Used both as the Android Log tag and as the log4j logger name.
     */
    private static final String TAG = "PaymentActivity";
    /**
     * Request codes let onActivityResult tell apart a result from DiscountActivity, a result from
     * NetsCardPaymentActivity, and the return from a Receipt that was started for result after a
     * payment.
     */
    private static final int ACTIVITYRESULT_DISCOUNT = 1;
    private static final int ACTIVITYRESULT_CARDPAYMENT = 2;
    private static final int ACTIVITYRESULT_PAYMENT = 3;

    /**
     * The enabled and visible states of these buttons make up the rules for what the user may
     * still do, for example no discount change once anything is paid; onCreate sets the starting
     * state and each pay path, cancelDiscount, cancelShare and onKELAClicked change it.
     */
    private Button shareButton, cardButton, cashButton, changeSumButton, discountButton,
            cancelDiscountButton, schoolButton, taxButton, cancelShareButton, showHideInformation;
    private Button billingButton, billingCompanyButton;
    private TextView totalSum, orgSum, discountLabel, paidSharesLabel, paidSharesSum, shareLabel;
    private ToggleButton kelaToggle;
    private TextView driverInformation;
    /**
     * Fee state from the "feeCounter" intent extra; every pay path mutates it, and onBackClicked
     * and closePayment hand it back in the result intent.
     */
    private FeeCounter counter;
    /**
     * May be null; most uses check for null, but openSchoolDialog and openBillingDialog rely on
     * only being reachable when a reservation exists.
     */
    private Reservation reservation;

    /**
     * Default-locale currency formatter for the main total; the dialogs format sums with "%.2f"
     * instead.
     */
    NumberFormat currencyFormat;

    /**
     * Stay empty until the OK button of openBonusDialog stores the typed values; every receipt
     * intent except the card terminal path passes them as pbCardNumber and pbCardCode.
     */
    private String bonusCardNumber = "", bonusCardCode = "";
    /**
     * Full customer list read from the database each time a billing dialog opens, with a
     * placeholder at index 0.
     */
    private ArrayList<Customer> customers;
    /**
     * What the spinner shows: it starts as the same list object as customers and is replaced by
     * the filter's result list, so spinner positions index this list.
     */
    private ArrayList<Customer> filteredCustomers;
    private Logger log;
    /**
     * Read once in onCreate from the session info; when true, sums are hidden in the billing, card
     * and cash dialogs.
     */
    private boolean hidePrices = false;

    /**
     * Sum to bill to the second party: onKELAClicked sets it to the remaining amount minus
     * omavastuu, e.g. 30.00 remaining and omavastuu 25.00 give 5.00, and openKELABillingDialog
     * pays exactly this amount.
     */
    final Float[] kelaAmount = {0.0f};
    /**
     * Starts at 25.0, is set to 3.5 by onKELAClicked when the session YID is "132", and can be
     * changed in the omavastuu dialog; while kelaToggle is checked, a value of 0 blocks the cash,
     * card and billing paths.
     */
    Float omavastuu = 25.0f;
    private boolean billing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_payment);

        log = Logger.getLogger(TAG);

        // Must run before any AppGlobals.Conf, AppGlobals.Comm or AppGlobals.Database access in
        // this activity.
        AppGlobals.initialize(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        // Formats totalSum with the device locale's currency symbol and separators.
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

        // Get UI objects
        paidSharesLabel = (TextView) findViewById(R.id.paymentPaidSharesText);
        paidSharesSum = (TextView) findViewById(R.id.paymentPaidSharesSum);
        taxButton = (Button) findViewById(R.id.taxButton);
        discountButton = (Button) findViewById(R.id.discountButton);
        shareButton = (Button) findViewById(R.id.shareButton);
        changeSumButton = (Button) findViewById(R.id.changeSumButton);
        totalSum = (TextView) findViewById(R.id.paymentTotalSum);
        orgSum = (TextView) findViewById(R.id.paymentOriginalSum);
        discountLabel = (TextView) findViewById(R.id.paymentDiscountLabel);
        shareLabel = (TextView) findViewById(R.id.paymentShareLabel);
        driverInformation = (TextView) findViewById(R.id.driver_information);

        cancelDiscountButton = (Button) findViewById(R.id.paymentCancelDiscountButton);
        cancelShareButton = (Button) findViewById(R.id.paymentCancelShareButton);

        billingButton = (Button) findViewById(R.id.billingButton);
        billingCompanyButton = (Button) findViewById(R.id.billingCompanyButton);

        cashButton = (Button) findViewById(R.id.cashButton);
        cardButton = (Button) findViewById(R.id.cardButton);

        schoolButton = (Button) findViewById(R.id.payment_school_button);
        kelaToggle = (ToggleButton) findViewById(R.id.payment_kela_button);
        showHideInformation = (Button) findViewById(R.id.driver_information_button);

        // Toggles between VISIBLE and INVISIBLE, so the text area keeps its space in the layout
        // while hidden.
        showHideInformation.setOnClickListener((v) -> {
            int visibility = driverInformation.getVisibility();
            findViewById(R.id.driver_information).setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        });

        // Get values from the intent
        counter = (FeeCounter) getIntent().getExtras().getSerializable("feeCounter");
        Log.i(TAG, "Payment opened for travelId: " +
                counter.getTravelId().FullId);
        // The config value changeSumVisible must be exactly 1 to show the change-sum button.
        changeSumButton.setVisibility(AppGlobals.Conf.optInt("changeSumVisible") == 1 ? View.VISIBLE : View.INVISIBLE);
        Log.wtf("WTF", AppGlobals.Conf.optString("changeSumVisible"));
        // requireNonNull makes a missing "apecomm0" connection fail here instead of later.
        hidePrices = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().hidePrices;

        // With hidden prices on a contract-priced trip, every control that changes or reveals the
        // sum is locked and the total is hidden.
        if (hidePrices && counter.isContractPrice()) {
            changeSumButton.setVisibility(View.INVISIBLE);
            discountButton.setEnabled(false);
            shareButton.setEnabled(false);
            kelaToggle.setEnabled(false);
            changeSumButton.setEnabled(false);
            totalSum.setVisibility(View.INVISIBLE);
        }

        // A partly paid trip shows what has been paid as a negative line, e.g. 12.5 paid gives "
        // -12.50", and the discount can no longer be changed.
        if (counter.getAmountPaid() > 0) {
            paidSharesLabel.setVisibility(View.VISIBLE);
            paidSharesSum.setVisibility(View.VISIBLE);
            String paidSum = " -" + String.format(Locale.getDefault(), "%.2f", counter.getAmountPaid());
            paidSharesSum.setText(paidSum);
            cancelDiscountButton.setVisibility(View.INVISIBLE);
            discountButton.setEnabled(false);
        }
        // The counter keeps the discount as a fraction, so 0.15 shows as "15.0 %"; cancelling the
        // discount is offered only while nothing is paid, and the sum without discount is shown in
        // brackets next to it.
        if (counter.getDiscount() > 0) {
            discountButton.setEnabled(false);
            discountLabel.setVisibility(View.VISIBLE);
            String discountString = "Alennus: " + String.format(Locale.getDefault(), "%.1f",
                    counter.getDiscount() * 100) + " %";
            discountLabel.setText(discountString);
            if (counter.getAmountPaid() == 0)
                cancelDiscountButton.setVisibility(View.VISIBLE);
            orgSum.setVisibility(View.VISIBLE);
            String originalSum = "(" + String.format(Locale.getDefault(), "%.2f", counter.getTotalSumWithoutDiscount()) + ")";
            orgSum.setText(originalSum);
        }
        // The button shows the counter's tax percent; onTaxClicked changes it.
        String taxStr = counter.getTaxPercent() + " %";
        taxButton.setText(taxStr);
        // getAmountToPay is the figure shown and charged; getTotalSumWithoutDiscount appears only
        // in brackets.
        totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

        // The reservation extra is optional and stays null for trips without one.
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");

        // For session YID "132" the kelaToggle is never left enabled: a reservation with
        // feetableTag AH_NEW_FEETABLE has it clicked on first, so its click handler runs with the
        // toggle checked, and it is then locked either way.
        if (Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
            if (reservation != null) {
                if (reservation.feetableTag == Reservation.AH_NEW_FEETABLE) {
                    kelaToggle.performClick();
                    kelaToggle.setEnabled(false);

                } else {
                    kelaToggle.setEnabled(false);
                }

            } else {
                kelaToggle.setEnabled(false);
            }
        }

        if (reservation != null) {
            // The billing button depends on the reservation's billing flag here, but the
            // customBilling config check below can enable it again.
            if (reservation.billing) {
                billingButton.setEnabled(true);

            } else {
                billingButton.setEnabled(false);
            }
            // List-type reservations are paid through the school dialog only, so cash, card and
            // sum changes are turned off and the school button is shown.
            if (reservation.listType) {
                cashButton.setEnabled(false);
                cardButton.setEnabled(false);
                schoolButton.setEnabled(true);
                schoolButton.setVisibility(View.VISIBLE);
                changeSumButton.setEnabled(false);
            }
            // A reservation discount above 0.001 counts as present; the small threshold keeps
            // float leftovers near zero from locking the discount controls.
            if (reservation.discount > 0.001f) {
                discountButton.setEnabled(false);
                cancelDiscountButton.setEnabled(false);
                cancelDiscountButton.setVisibility(View.INVISIBLE);
            }
        }

        // With customBilling on, billing is allowed even when the reservation does not allow it or
        // there is no reservation.
        if (AppGlobals.Conf.optBoolean("customBilling"))
            billingButton.setEnabled(true);

        // disable share, changesum and discount on linjaPayment
        if (getIntent().getBooleanExtra("linjaPayment", false)) {
            shareButton.setEnabled(false);
            changeSumButton.setEnabled(false);
            discountButton.setEnabled(false);
        }

        // if prepaid travel
        if (reservation != null && reservation.extraFlags == 1) {
            Button prePaidButton = (Button) findViewById(R.id.payment_prepaid_button);
            cashButton.setEnabled(false);
            cardButton.setEnabled(false);
            billingButton.setEnabled(false);
            schoolButton.setEnabled(false);
            kelaToggle.setEnabled(false);
            discountButton.setEnabled(false);
            changeSumButton.setEnabled(false);
            shareButton.setEnabled(false);

            prePaidButton.setVisibility(View.VISIBLE);
        }

        if (reservation != null) {
            // An empty driver_info hides the text, its toggle button and its header; the same
            // three views are hidden when there is no reservation.
            if (reservation.driver_info.equals("")) {
                driverInformation.setVisibility(View.INVISIBLE);
                showHideInformation.setVisibility(View.INVISIBLE);
                findViewById(R.id.driver_information_textview_header).setVisibility(View.INVISIBLE);
            } else
                driverInformation.setText(reservation.driver_info);
        } else {
            driverInformation.setVisibility(View.INVISIBLE);
            showHideInformation.setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_information_textview_header).setVisibility(View.INVISIBLE);
            log.debug("SHOUDL BE INVISIBLE");
        }

        // A municipal card number is appended to whatever driver text is present and makes the
        // information visible, even when driver_info was empty and hid it above.
        if (reservation != null && reservation.municipalCardNumber != null) {
            driverInformation.setText(String.format("%s\nKorttinumero: %s", driverInformation.getText(), reservation.municipalCardNumber.getCardNumber()));
            driverInformation.setVisibility(View.VISIBLE);
            showHideInformation.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; all other items go to the default
        // handling.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener method of taxButton
     *
     * @param view
     */
    public void onTaxClicked(View view) {

        // The list order fixes the dialog index used below: 0 is Alv0, 1 is Alv1 and 2 is Alv2.
        List<String> taxList = new ArrayList<>();
        taxList.add(String.valueOf(Alv.getAlv0()));
        taxList.add(String.valueOf(Alv.getAlv1()));
        taxList.add(String.valueOf(Alv.getAlv2()));

        ApeAndroid.showDialogList(R.string.choose_tax_percent, taxList,
                PaymentActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int n) {

                        // The tax rate may change only while less than 0.01 has been paid;
                        // otherwise a toast refuses it.
                        if (counter.getAmountPaid() < 0.01f) {
                            switch (n) {
                                case 0:
                                    String alv = String.format(Locale.getDefault(),
                                            "%.2f", Alv.getAlv0()) + " %";
                                    taxButton.setText(alv);
                                    counter.setZeroTaxPercent(true);
                                    break;

                                case 1:
                                    alv = String.format(Locale.getDefault(),
                                            "%.2f", Alv.getAlv1()) + " %";
                                    taxButton.setText(alv);
                                    counter.setDefaultTaxPercent(false);
                                    break;

                                case 2:
                                    alv = String.format(Locale.getDefault(),
                                            "%.2f", Alv.getAlv2()) + " %";
                                    taxButton.setText(alv);
                                    counter.setOtherTaxPercent();
                                    break;
                            }
                            // Re-applies the current share count after the tax change, before the
                            // total and the bracketed original sum are redrawn from the counter.
                            counter.setNumberOfSharesPayment(counter.getNumberOfSharesPayment());

                            totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                            String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                                    counter.getTotalSumWithoutDiscount()) + ")";
                            orgSum.setText(originalSum);
                        } else {

                            Toast.makeText(getApplicationContext(),
                                    R.string.cant_change_tax_percent, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Listener method of backButton
     *
     * @param view
     */
    public void onBackClicked(View view) {

        // Leaving without paying resets the share count to 1 and returns the counter with
        // RESULT_CANCELED.
        Intent i = new Intent();
        counter.setNumberOfSharesPayment(1);
        i.putExtra("feeCounter", counter);
        setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * End payment and return the fee counter as result
     */
    private void closePayment() {

        // Called by the pay paths once getAmountToPay reaches zero; resets the share count to 1
        // and returns the counter with RESULT_OK.
        Intent i = new Intent();
        counter.setNumberOfSharesPayment(1);
        i.putExtra("feeCounter", counter);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Listener method of discountButton
     *
     * @param view
     */
    public void onDiscountClicked(View view) {

        // DiscountActivity gets the current total; its result comes back under
        // ACTIVITYRESULT_DISCOUNT and is applied through applyDiscount.
        Intent i = new Intent(getApplicationContext(), DiscountActivity.class);
        i.putExtra("totalSum", counter.getTotalSum());
        startActivityForResult(i, ACTIVITYRESULT_DISCOUNT);
    }

    /**
     * Listener method of cancelDiscountButton
     */
    public void cancelDiscount(View view) {

        // Clearing the discount also clears share display; the total is redrawn from
        // getAmountRemaining rather than getAmountToPay, and the tax button is enabled again.
        counter.setDiscount(0f);
        totalSum.setText(currencyFormat.format(counter.getAmountRemaining()));
        discountButton.setEnabled(true);
        shareButton.setEnabled(true);
        discountLabel.setVisibility(View.INVISIBLE);
        cancelDiscountButton.setVisibility(View.INVISIBLE);
        shareLabel.setVisibility(View.INVISIBLE);
        cancelShareButton.setVisibility(View.INVISIBLE);
        orgSum.setVisibility(View.INVISIBLE);
        taxButton.setEnabled(true);
    }

    /**
     * Listener method of cancelSharesButton
     *
     * @param view
     */
    public void cancelShare(View view) {

        // Resetting to one share puts the whole remaining amount back as the amount shown; the
        // bracketed original sum stays visible when a discount still needs it.
        counter.setNumberOfSharesPayment(1);
        totalSum.setText(currencyFormat.format(counter.getAmountRemaining()));
        shareButton.setEnabled(true);
        shareLabel.setVisibility(View.INVISIBLE);
        cancelShareButton.setVisibility(View.INVISIBLE);
        if (counter.getDiscount() == 0)
            orgSum.setVisibility(View.INVISIBLE);
    }

    /**
     * Method for opening school dialog for school list trips.
     *
     * @param view
     */
    public void openSchoolDialog(View view) {

        // The pay method is set to BILLING as soon as the dialog opens and stays so even when the
        // dialog is cancelled.
        counter.setPayMethod(FeeCounter.PayMethod.BILLING);

        final Dialog schoolDialog = new Dialog(this);
        schoolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        schoolDialog.setContentView(R.layout.dialog_school_payment);

        TextView schoolListNumberValue = schoolDialog.findViewById(R.id.school_dialog_listnumber_value);
        TextView schoolDateValue = schoolDialog.findViewById(R.id.school_dialog_date_value);
        TextView schoolListValue = schoolDialog.findViewById(R.id.school_dialog_list_value);
        TextView schoolTripValue = schoolDialog.findViewById(R.id.school_dialog_trip_value);
        EditText brief = (EditText) schoolDialog.findViewById(R.id.school_dialog_briefing_value);

        // Reads the reservation without a null check; the school button is only made visible in
        // onCreate for a reservation with listType set.
        schoolListNumberValue.setText(reservation.dataExtra2);
        schoolDateValue.setText(reservation.dataExtra1);
        schoolListValue.setText(String.valueOf(reservation.contractPrice) + " €");
        schoolTripValue.setText(String.valueOf(counter.getAmountToPay()) + " €");

        Button cancelButton = (Button) schoolDialog.findViewById(R.id.school_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolDialog.dismiss();

            }
        });

        Button okButton = (Button) schoolDialog.findViewById(R.id.school_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pays the whole amount to pay; the receipt is started with startActivity, so the
                // ACTIVITYRESULT_PAYMENT branch of onActivityResult does not run for this path.
                counter.Pay(counter.getAmountToPay());
                schoolDialog.dismiss();
                Intent i = new Intent(getApplicationContext(), Receipt.class);
                i.putExtra("counter", counter);
                i.putExtra("pbCardNumber", bonusCardNumber);
                i.putExtra("pbCardCode", bonusCardCode);
                i.putExtra("laskutusnumero", reservation.dataExtra2);
                if (reservation != null) {
                    i.putExtra("reservation", reservation);
                }
                counter.setBrief(brief.getText().toString());
                startActivity(i);
                // A fully paid trip closes the activity; otherwise the paid line and bracketed sum
                // are refreshed so the next part can be paid.
                if (counter.getAmountToPay() == 0)
                    closePayment();

                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    String paidSum = "-" + String.format(Locale.getDefault(), "%.2f", counter.getAmountPaid());
                    paidSharesSum.setText(paidSum);

                    String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                            counter.getTotalSumWithoutDiscount()) + ")";
                    orgSum.setText(originalSum);
                }

            }
        });

        schoolDialog.show();
    }

    /**
     * Yleinen laskutusmetodi
     *
     * @param view
     */
    public void billing(View view) {
        // The same guard opens the cash, card, company billing and reservation billing paths: with
        // kelaToggle checked and omavastuu 0 there is no own part to charge, so a message is shown
        // and nothing happens.
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", PaymentActivity.this);
            return;
        }
        // Routing order: a checked kelaToggle always uses the custom billing dialog; then a
        // billing reservation uses openBillingDialog; then the customBilling config uses the
        // custom dialog; with none of these the click does nothing.
        if (kelaToggle.isChecked()) {
            openCustomBillingDialog(FeeCounter.PayMethod.BILLING);
            return;
        }
        if (reservation != null) {
            if (reservation.billing) {
                openBillingDialog();

            } else if (AppGlobals.Conf.optBoolean("customBilling")) {
                openCustomBillingDialog(FeeCounter.PayMethod.BILLING);
            }
        } else if (AppGlobals.Conf.optBoolean("customBilling")) {
            openCustomBillingDialog(FeeCounter.PayMethod.BILLING);
        }
    }

    /**
     * Yleinen yritysten laskutusmetodi
     *
     * @param view
     */
    public void billingCompany(View view) {
        // Company billing always uses the custom billing dialog, with BILLING_COMPANY as pay
        // method.
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", PaymentActivity.this);
            return;
        }
        openCustomBillingDialog(FeeCounter.PayMethod.BILLING_COMPANY);

    }

    /**
     * Shows a billing dialog with a searchable customer spinner filled from the database; its OK
     * button bills the whole amount to pay to the chosen customer with the given pay method and
     * opens Receipt for result.
     */
    public void openCustomBillingDialog(final FeeCounter.PayMethod payMethod) {

        final Dialog customBillingDialog = new Dialog(this);
        // Not cancelable, so only the dialog's own cancel and OK buttons close it.
        customBillingDialog.setCancelable(false);
        customBillingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customBillingDialog.setContentView(R.layout.dialog_custom_billing_payment);

        TextView paidSumValue = (TextView) customBillingDialog.findViewById(R.id.billing_custom_paid_value);
        TextView sumValue = (TextView) customBillingDialog.findViewById(R.id.billing_custom_sum_value);
        final EditText briefField = (EditText) customBillingDialog.findViewById(R.id.billing_custom_brief_field);
        final Spinner customerSpinner = (Spinner) customBillingDialog.findViewById(R.id.billing_custom_customer_spinner);
        final EditText customerSearchField = (EditText) customBillingDialog.findViewById(R.id.billing_customer_search);

        // show paid amount and total sum
        paidSumValue.setText(String.format(Locale.getDefault(), "%.2f",
                counter.getAmountPaid()) + " €");
        sumValue.setText(String.format(Locale.getDefault(), "%.2f",
                counter.getAmountToPay()) + " €");

        if (hidePrices) {
            paidSumValue.setVisibility(View.INVISIBLE);
            sumValue.setVisibility(View.INVISIBLE);
        }

        // add customers to customerSpinner
        customers = new ArrayList<>();
        customers.add(new Customer("0", getString(R.string.choose_customer), 0));

        // Takes only companies with a non-empty name, ordered numerically by companies_res_id so
        // that "10" sorts after "9".
        String sql = "SELECT * FROM customer_companies2 WHERE companies_name <> '' ORDER BY CAST(companies_res_id AS INTEGER) ASC";
        Cursor custCur = AppGlobals.Database.getDatabase().rawQuery(sql, null);

        log.debug("CustomBillingDialog opened. Count of customers: " + custCur.getCount());

        custCur.moveToFirst();
        while (!custCur.isAfterLast()) {
            Customer cust = new Customer(
                    custCur.getString(custCur.getColumnIndex("companies_res_id")),
                    custCur.getString(custCur.getColumnIndex("companies_name")),
                    custCur.getInt(custCur.getColumnIndex("companies_id"))
            );
            // company billing leaves out customer 1 of company 9347
            if (!cust.customerId.equals("1") || cust.companyId != 9347 || payMethod != FeeCounter.PayMethod.BILLING_COMPANY)
                customers.add(cust);
            custCur.moveToNext();
        }
        custCur.close();
        CustomAdapter dataAdapter;
        // Both fields point to the same list until the first filter result replaces
        // filteredCustomers.
        filteredCustomers = customers;

        // Theme 1 passes the spinner_item layout, other themes spinner_item_day.
        if (ApeUtil.getTheme() == 1) {
            dataAdapter = new CustomAdapter(PaymentActivity.this,
                    R.layout.spinner_item, filteredCustomers); // spinner dropdown item
        } else {
            dataAdapter = new CustomAdapter(PaymentActivity.this,
                    R.layout.spinner_item_day, filteredCustomers);
        }
        customerSpinner.setAdapter(dataAdapter);
        customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Every text change starts a filter run; its results replace filteredCustomers and refresh
        // the spinner.
        customerSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                dataAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Shown before the button listeners are set; the listeners are still in place before the
        // user can press anything.
        customBillingDialog.show();

        customBillingDialog.findViewById(R.id.billing_custom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customBillingDialog.cancel();
            }
        });

        customBillingDialog.findViewById(R.id.billing_custom_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pay method is set before the customer check, so it stays set even when the
                // choice is refused.
                counter.setPayMethod(payMethod);

                // if customer not chosen
                if (filteredCustomers.size() == 0 || filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerId.equals("0")
                ) {
                    Toast.makeText(getApplicationContext(), "Valitse asiakas ja kirjoita selvitys",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // Bills the whole current amount to pay to the chosen customer.
                    counter.Pay(counter.getAmountToPay());
                    customBillingDialog.dismiss();
                    Intent i = new Intent(getApplicationContext(), Receipt.class);

                    // With a reservation, the chosen name goes into the reservation sent to
                    // Receipt; without one it goes as a separate customerName extra.
                    if (reservation != null)
                        reservation.customerName = filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerName;
                    else
                        i.putExtra("customerName", filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerName);
                    i.putExtra("customerId", filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerId);

                    i.putExtra("counter", counter);
                    i.putExtra("pbCardNumber", bonusCardNumber);
                    i.putExtra("pbCardCode", bonusCardCode);
                    counter.setBrief(briefField.getText().toString());
                    if (reservation != null) {
                        i.putExtra("reservation", reservation);
                    }
                    // The isOmavastuu flag tells Receipt that kelaToggle was on during this
                    // payment.
                    if (kelaToggle.isChecked()) {
                        i.putExtra("isOmavastuu", true);
                    }

                    // Started for result so that on return onActivityResult redraws the total and,
                    // with kelaToggle checked, locks the pay buttons and may open the second
                    // billing dialog.
                    startActivityForResult(i, ACTIVITYRESULT_PAYMENT);

                    if (counter.getAmountToPay() == 0)
                        closePayment();

                    // The paid line is refreshed only when something has been paid; the activity
                    // may already be finishing through closePayment.
                    if (counter.getAmountPaid() > 0) {
                        paidSharesLabel.setVisibility(View.VISIBLE);
                        paidSharesSum.setVisibility(View.VISIBLE);
                        String paidSum = "-" + String.format(Locale.getDefault(), "%.2f", counter.getAmountPaid());
                        paidSharesSum.setText(paidSum);

                        String originalSum = "(" + String.format(Locale.getDefault(), "%.2f", counter.getTotalSumWithoutDiscount()) + ")";
                        orgSum.setText(originalSum);
                    }

                }
            }
        });

    }

    /**
     * Bills the reservation's own customer; billing only calls it when a reservation with its
     * billing flag set exists, which the reservation lookups below rely on.
     */
    public void openBillingDialog() {
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", PaymentActivity.this);
            return;
        }
        counter.setPayMethod(FeeCounter.PayMethod.BILLING);

        final Dialog billingDialog = new Dialog(this);
        billingDialog.setCancelable(false);
        billingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        billingDialog.setContentView(R.layout.dialog_billing_payment);

        TextView billingOrderNumberValue = (TextView) billingDialog.findViewById(R.id.billingOrderNumberValue);
        TextView billingSumValue = (TextView) billingDialog.findViewById(R.id.billingSumValue);
        TextView billingCustomerNumberValue = (TextView) billingDialog.findViewById(R.id.billingCustomerNumberValue);
        TextView billingCustomerNameValue = (TextView) billingDialog.findViewById(R.id.billingCustomerNameValue);
        final EditText selvitys = (EditText) billingDialog.findViewById(R.id.billingBriefField);

        // Order number, customer number and customer name all come from the reservation; only the
        // sum and the typed explanation come from this screen.
        billingOrderNumberValue.setText(reservation.id);
        billingSumValue.setText(String.format(Locale.getDefault(), "%.2f",
                counter.getAmountToPay()));

        if (hidePrices) {
            billingSumValue.setVisibility(View.INVISIBLE);
        }

        billingCustomerNumberValue.setText(reservation.customerId);
        billingCustomerNameValue.setText(reservation.customerName);

        billingDialog.show();

        Button cancelButton = (Button) billingDialog.findViewById(R.id.billingDialogCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingDialog.dismiss();
            }
        });

        Button okButton = (Button) billingDialog.findViewById(R.id.billingDialogOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pays the whole amount to pay and then opens Receipt for result with the
                // reservation's customerId.
                counter.Pay(counter.getAmountToPay());
                billingDialog.dismiss();
                Intent i = new Intent(getApplicationContext(), Receipt.class);

                i.putExtra("counter", counter);
                i.putExtra("pbCardNumber", bonusCardNumber);
                i.putExtra("pbCardCode", bonusCardCode);
                if (reservation != null) {
                    i.putExtra("reservation", reservation);
                    i.putExtra("customerId", reservation.customerId);
                }
                // The explanation text typed in the dialog is stored on the counter as its brief.
                counter.setBrief(selvitys.getText().toString());
                if (kelaToggle.isChecked()) {
                    i.putExtra("isOmavastuu", true);
                }
                startActivityForResult(i, ACTIVITYRESULT_PAYMENT);

                if (counter.getAmountToPay() == 0)
                    closePayment();

                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    String paidSum = "-" + String.format(Locale.getDefault(), "%.2f", counter.getAmountPaid());
                    paidSharesSum.setText(paidSum);

                    String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                            counter.getTotalSumWithoutDiscount()) + ")";
                    orgSum.setText(originalSum);
                }
            }
        });
    }

    /**
     * When card button is pressed, the payment is started on the Nets terminal if one is
     * available. Otherwise a dialog is shown and the receipt is opened when ok is pressed.
     *
     * @param view
     */
    public void openCardDialog(View view) {
        // With a card terminal object present, payment runs in NetsCardPaymentActivity and is
        // recorded on its result; otherwise a manual confirm dialog records it directly.
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", PaymentActivity.this);
            return;
        }
        counter.setPayMethod(FeeCounter.PayMethod.CARD);
        if (AppGlobals.NetsPCI != null) {
            // Amount in cents for the terminal activity, rounded to the nearest cent: 8.90 becomes
            // 890, where a cast of the float product would give 889.
            int amt = Math.round(counter.getAmountToPay() * 100);
            Intent intent = new Intent(getApplicationContext(), NetsCardPaymentActivity.class);
            // The Auto flag and the amount in cents are the only inputs given to the terminal
            // activity; counter.Pay waits for a RESULT_OK under ACTIVITYRESULT_CARDPAYMENT.
            intent.putExtra("NetsCardPaymentActivity.Auto", true);
            intent.putExtra("NetsCardPaymentActivity.Amt", amt);
            startActivityForResult(intent, ACTIVITYRESULT_CARDPAYMENT);
            return;
        }

        // Manual fallback: the sum is only confirmed by the user, no terminal result is involved.
        final Dialog cardDialog = new Dialog(this);

        cardDialog.setCancelable(false);
        cardDialog.setContentView(R.layout.dialog_card_payment);
        cardDialog.setTitle(R.string.card_payment_title);

        TextView totalSumTextView = (TextView) cardDialog.findViewById(R.id.cardTotalSum);

        totalSumTextView.setText(String.format(Locale.getDefault(), "%.2f",
                counter.getAmountToPay()));
        if (hidePrices) {
            totalSumTextView.setVisibility(View.INVISIBLE);
        }
        Button okButton = (Button) cardDialog.findViewById(R.id.cardDialogOk);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Once a card payment is confirmed the discount can no longer be changed or
                // cancelled.
                cancelDiscountButton.setVisibility(View.INVISIBLE);
                discountButton.setEnabled(false);

                // Pays the whole amount to pay.
                counter.Pay(counter.getAmountToPay());
                cardDialog.dismiss();
                Intent i = new Intent(getApplicationContext(), Receipt.class);

                i.putExtra("counter", counter);
                i.putExtra("pbCardNumber", bonusCardNumber);
                i.putExtra("pbCardCode", bonusCardCode);
                if (reservation != null)
                    i.putExtra("reservation", reservation);

                if (kelaToggle.isChecked())
                    i.putExtra("isOmavastuu", true);

                // Started for result, so onActivityResult handles the kelaToggle follow-up after
                // the receipt.
                startActivityForResult(i, ACTIVITYRESULT_PAYMENT);
                if (counter.getAmountToPay() == 0)
                    closePayment();

                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    String paidSum = "-" + String.format(Locale.getDefault(), "%.2f",
                            counter.getAmountPaid());
                    paidSharesSum.setText(paidSum);

                    String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                            counter.getTotalSumWithoutDiscount()) + ")";
                    orgSum.setText(originalSum);
                }
            }
        });

        Button cancelButton = (Button) cardDialog.findViewById(R.id.cardDialogCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardDialog.dismiss();
            }
        });

        cardDialog.show();

    }

    /**
     * Show payment dialog
     *
     * @param view
     */
    public void openCashDialog(View view) {
        // Cash payment with a tendered amount and live change; the same omavastuu guard as the
        // other pay paths runs first.
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", PaymentActivity.this);
            return;
        }
        counter.setPayMethod(FeeCounter.PayMethod.CASH);
        final Dialog cashDialog = new Dialog(this);

        cashDialog.setCancelable(false);
        cashDialog.setContentView(R.layout.dialog_cash_payment);
        cashDialog.setTitle(R.string.cash_payment_title);

        // This local totalSum is the dialog's own text view and hides the activity's field of the
        // same name within this method.
        TextView totalSum = (TextView) cashDialog.findViewById(R.id.cashTotalSum);
        totalSum.setText(String.format(Locale.getDefault(), "%.2f", counter.getAmountToPay()));

        final TextView cashBackSum = (TextView) cashDialog.findViewById(R.id.cashBackSum);
        cashBackSum.setText("");

        final EditText cashField = (EditText) cashDialog.findViewById(R.id.cashField);

        Button okButton = (Button) cashDialog.findViewById(R.id.cashDialogOk);

        // With hidden prices the cash field is disabled, so only the empty-field exact payment is
        // possible.
        if (hidePrices) {
            totalSum.setVisibility(View.INVISIBLE);
            cashField.setEnabled(false);
        }

        // A typed tender must cover the amount to pay within 0.001, e.g. 12.50 due and 12.49 typed
        // is refused, while 12.50 or 20 is accepted.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // an empty field pays the exact amount
                if (cashField.getText().toString().trim().equals("") ||
                        ((Double.valueOf(cashField.getText().toString()) -
                                counter.getAmountToPay()) >= -0.001f)) {

                    cancelDiscountButton.setVisibility(View.INVISIBLE);
                    discountButton.setEnabled(false);

                    // An empty field pays exactly the amount to pay; a typed value is passed to
                    // Pay as the paid amount.
                    if (cashField.getText().toString().trim().equals(""))
                        counter.Pay(counter.getAmountToPay());
                    else
                        counter.Pay(Float.valueOf(cashField.getText().toString()));

                    Log.d("PaymentActivity", "DIALOG DISMISSED1");
                    cashDialog.dismiss();
                    Log.d("PaymentActivity", "DIALOG DISMISSED2");
                    Intent i = new Intent(getApplicationContext(), Receipt.class);

                    i.putExtra("counter", counter);
                    i.putExtra("pbCardNumber", bonusCardNumber);
                    i.putExtra("pbCardCode", bonusCardCode);
                    if (reservation != null)
                        i.putExtra("reservation", reservation);

                    if (kelaToggle.isChecked())
                        i.putExtra("isOmavastuu", true);

                    startActivityForResult(i, ACTIVITYRESULT_PAYMENT);
                    if (counter.getAmountToPay() == 0)
                        closePayment();
                } else {
                    // A short tender shows a toast and closes the dialog, so the user has to open
                    // it again.
                    Toast.makeText(getApplicationContext(), R.string.sum_not_enough, Toast.LENGTH_SHORT).show();
                    cashDialog.dismiss();
                }

                // Runs after both branches, so the paid line is also refreshed after a refused
                // tender.
                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    String paidSum = "-" + String.format(Locale.getDefault(), "%.2f",
                            counter.getAmountPaid());
                    paidSharesSum.setText(paidSum);

                    String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                            counter.getTotalSumWithoutDiscount()) + ")";
                    orgSum.setText(originalSum);
                }
            }
        });

        Button cancelButton = (Button) cashDialog.findViewById(R.id.cashDialogCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cashDialog.dismiss();
            }
        });

        // show the change to give back while typing
        cashField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Parsing fails on empty or partial input such as "." and sets change to -1 so the
                // change view is blanked; e.g. 12.50 due and 20 typed shows 7.50.
                float change;
                try {
                    change = Float.parseFloat(cashField.getText().toString()) -
                            counter.getAmountToPay();
                } catch (Exception e) {
                    log.error(e);
                    change = -1;
                }

                if (change >= 0) {
                    cashBackSum.setText(String.format(Locale.getDefault(), "%.2f", change));
                } else {
                    cashBackSum.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cashDialog.show();
    }

    /**
     * Show dialog and confirmation check for prepaid travel.
     *
     * @param view
     */
    public void openPrePayDialog(View view) {

        // Prepaid trips only confirm the end of the trip: the message shows the sum without
        // discount, and confirming pays the amount to pay and opens Receipt for result.
        counter.setPayMethod(FeeCounter.PayMethod.PREPAID);

        String totalSum = getString(R.string.total_sum) +
                String.format(Locale.getDefault(), "%.2f",
                        counter.getTotalSumWithoutDiscount()) + "\n";
        totalSum += getString(R.string.travel_is_prepaid) + "\n";
        totalSum += getString(R.string.end_trip_confirmation);

        ApeAndroid.showDialog2Input(getString(R.string.prepay),
                totalSum, this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pays whatever is still to pay, then closes the activity once that
                        // reaches zero.
                        counter.Pay(counter.getAmountToPay());
                        Intent intent = new Intent(getApplicationContext(),
                                Receipt.class);

                        intent.putExtra("counter", counter);
                        intent.putExtra("pbCardNumber", bonusCardNumber);
                        intent.putExtra("pbCardCode", bonusCardCode);
                        if (reservation != null) {
                            intent.putExtra("reservation", reservation);
                        }

                        startActivityForResult(intent, ACTIVITYRESULT_PAYMENT);
                        if (counter.getAmountToPay() == 0)
                            closePayment();
                    }
                });
    }

    /**
     * If bonus card should be added to this payment. Otherwise leave these fields blank.
     *
     * @param view
     */
    public void openBonusDialog(View view) {

        // Non-cancelable dialog prefilled with earlier values; OK stores both fields and cancel
        // keeps the previous values.
        final Dialog bonusDialog = new Dialog(this);
        bonusDialog.setContentView(R.layout.dialog_bonus_card);
        bonusDialog.setTitle("Bonus");
        bonusDialog.setCancelable(false);

        final EditText bonusNumber = (EditText) bonusDialog.findViewById(R.id.payment_bonuscard_number);
        final EditText bonusCode = (EditText) bonusDialog.findViewById(R.id.payment_bonuscard_code);
        Button okButton = (Button) bonusDialog.findViewById(R.id.payment_bonuscard_ok);
        Button cancelButton = (Button) bonusDialog.findViewById(R.id.payment_bonuscard_cancel);

        bonusNumber.setText(bonusCardNumber);
        bonusCode.setText(bonusCardCode);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bonusDialog.cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored values are sent with every later receipt except those from the card
                // terminal path.
                bonusCardNumber = bonusNumber.getText().toString();
                bonusCardCode = bonusCode.getText().toString();
                bonusDialog.dismiss();
            }
        });

        bonusDialog.show();

    }

    /**
     * Lets the user set a new sum; the typed value is the amount after discount, so the contract
     * amount is set higher by the discount.
     */
    public void onChangeSumClicked(View view) {

        final Dialog changeSumDialog = new Dialog(this);

        changeSumDialog.setCancelable(false);
        changeSumDialog.setContentView(R.layout.dialog_change_contract_sum);
        changeSumDialog.setTitle(R.string.change_contractsum_dialog_title);

        Button okButton = (Button) changeSumDialog.findViewById(R.id.change_contractsum_ok);
        Button cancelButton = (Button) changeSumDialog.findViewById(R.id.change_contractsum_cancel);

        TextView oldSum = (TextView) changeSumDialog.findViewById(R.id.change_contractsum_oldvalue);
        oldSum.setText(String.format(Locale.getDefault(), "%.2f", counter.getAmountToPay()));

        final EditText sumField = (EditText) changeSumDialog.findViewById(R.id.change_contractsum_valuefield);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty or negative entry shows a toast and keeps the dialog open; zero is
                    // accepted.
                    if (!sumField.getText().toString().trim().isEmpty() &&
                            !(Float.parseFloat(sumField.getText().toString()) < 0)) {

                        // Built before the amount changes, so the brackets show the sum from
                        // before the edit.
                        String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                                counter.getTotalSumWithoutDiscount()) + ")";

                        if (counter.isContractPrice()) {
                            // With discount d below 1 the typed value v becomes v / (1 - d), e.g.
                            // 40 with d 0.2 gives 50, so 40 remains after the discount; a discount
                            // of 1 or more would divide by zero or a negative, so v is used as is.
                            if (counter.getDiscount() < 1f)
                                counter.setContractAmount(
                                        Float.parseFloat(sumField.getText().toString()) / (1f - counter.getDiscount())
                                );
                            else
                                counter.setContractAmount(
                                        Float.parseFloat(sumField.getText().toString())
                                );
                            totalSum.setText(currencyFormat.format(counter.getAmountToPay()));
                            orgSum.setText(originalSum);

                            changeSumDialog.dismiss();
                        } else {
                            // A non-contract price is marked as edited before the same contract
                            // amount calculation as the contract case.
                            counter.setPriceEdited(true);
                            if (counter.getDiscount() < 1f)
                                counter.setContractAmount(
                                        Float.parseFloat(sumField.getText().toString()) / (1f - counter.getDiscount())
                                );
                            else
                                counter.setContractAmount(
                                        Float.parseFloat(sumField.getText().toString())
                                );
                            totalSum.setText(currencyFormat.format(counter.getAmountToPay()));
                            orgSum.setText(originalSum);

                            changeSumDialog.dismiss();
                        }
                    } else
                        Toast.makeText(getApplicationContext(),
                                R.string.contract_sum_error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // A number that cannot be parsed is logged and closes the dialog without
                    // changing the sum.
                    log.error(e);
                    changeSumDialog.cancel();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSumDialog.dismiss();
            }
        });

        changeSumDialog.show();
    }

    /**
     * Splits the payment by a share count from radio buttons or a typed count, or lowers the
     * amount to pay to a typed sum; a change locks the share button until cancelShare.
     */
    public void onShareClicked(View view) {
        final Dialog shareDialog = new Dialog(this);

        shareDialog.setCancelable(false);
        shareDialog.setContentView(R.layout.dialog_share_payment);
        shareDialog.setTitle(R.string.share_dialog_title);

        Button okButton = (Button) shareDialog.findViewById(R.id.shareDialogOk);
        Button cancelButton = (Button) shareDialog.findViewById(R.id.shareDialogCancel);
        final EditText sumField = (EditText) shareDialog.findViewById(R.id.shareSumField);

        final RadioButton radioShare2 = (RadioButton) shareDialog.findViewById(R.id.radioShare2);
        final RadioButton radioShare3 = (RadioButton) shareDialog.findViewById(R.id.radioShare3);
        final RadioButton radioShare4 = (RadioButton) shareDialog.findViewById(R.id.radioShare4);
        final RadioButton radioShare5 = (RadioButton) shareDialog.findViewById(R.id.radioShare5);

        final RadioGroup radioShareGroup = (RadioGroup) shareDialog.findViewById(R.id.radioShareGroup);
        final EditText shareManualField = (EditText) shareDialog.findViewById(R.id.shareManual);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        // The typed share count is limited to 1 through 24 by InputFilterMinMax.
        shareManualField.setFilters(new InputFilter[]{new InputFilterMinMax(1, 24)});
        // Typing a share count clears the radio choice and the sum field so that only one way of
        // splitting is used.
        shareManualField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                radioShare2.setChecked(false);
                radioShare3.setChecked(false);
                radioShare4.setChecked(false);
                radioShare5.setChecked(false);
                sumField.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            // Belongs to this dialog's listener; OK always dismisses the dialog, so the flag is
            // used for one press.
            boolean change = false;

            @Override
            public void onClick(View view) {

                // if nothing was done
                if (sumField.getText().toString().trim().length() == 0 && radioShareGroup.getCheckedRadioButtonId() == -1
                        && shareManualField.getText().toString().trim().isEmpty()) {
                    shareDialog.dismiss();
                    return;

                } else if (radioShare2.isChecked() || radioShare3.isChecked() || radioShare4.isChecked() || radioShare5.isChecked()) {

                    if (radioShare2.isChecked())
                        counter.setNumberOfSharesPayment(2);
                    else if (radioShare3.isChecked())
                        counter.setNumberOfSharesPayment(3);
                    else if (radioShare4.isChecked())
                        counter.setNumberOfSharesPayment(4);
                    else if (radioShare5.isChecked())
                        counter.setNumberOfSharesPayment(5);

                    change = true;

                } else if (!shareManualField.getText().toString().trim().isEmpty()) {

                    // A typed count of 1 leaves the counter unchanged and change stays false.
                    if (Integer.parseInt(shareManualField.getText().toString()) > 1) {
                        counter.setNumberOfSharesPayment(Integer.parseInt(shareManualField.getText().toString()));
                        change = true;
                    }
                } else {
                    try {
                        // A typed sum must be above 0 and below the amount to pay, e.g. 10 out of
                        // 30 makes 10 the amount to pay; other values change nothing, and text
                        // that is not a number shows an error toast.
                        if (Float.valueOf(sumField.getText().toString()) > 0 &&
                                Float.valueOf(sumField.getText().toString()) < counter.getAmountToPay()) {
                            counter.setAmountToPay(Float.valueOf(sumField.getText().toString()));
                            change = true;
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Virhe " +
                                "syötetyssä summassa!", Toast.LENGTH_SHORT).show();
                    }
                }

                // The total and bracketed original sum are redrawn only when the counter was
                // changed.
                if (change) {
                    totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                    orgSum.setVisibility(View.VISIBLE);
                    String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                            counter.getTotalSumWithoutDiscount()) + ")";
                    orgSum.setText(originalSum);

                    shareButton.setEnabled(false);
                    cancelShareButton.setVisibility(View.VISIBLE);
                    shareLabel.setVisibility(View.VISIBLE);
                }
                shareDialog.dismiss();
            }
        });

        shareDialog.show();
    }

    /**
     * Android onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in any branch is logged and otherwise ignored.
        try {
            if (requestCode == ACTIVITYRESULT_DISCOUNT) {

                if (resultCode == Activity.RESULT_OK) {

                    // The discount comes back as a number with a unit flag; a missing flag means
                    // percent.
                    float discount = data.getFloatExtra("discount", 0f);
                    boolean unitPercent = data.getBooleanExtra("unitPercent", true);
                    // The brief from DiscountActivity is stored first; applyDiscount replaces it
                    // with its default only when it is empty.
                    counter.setBrief(data.getStringExtra("brief"));
                    applyDiscount(discount, unitPercent, counter.getBrief());
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "Ei alennusta", Toast.LENGTH_SHORT).show();
                }


            } else if (requestCode == ACTIVITYRESULT_PAYMENT) {

                // Runs for every return from a Receipt started for result, whatever its result
                // code.
                totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                // disable payment buttons if kelaToggle is checked
                if (kelaToggle.isChecked()) {
                    kelaToggle.setEnabled(false);
                    findViewById(R.id.payment_omavastuu_button).setEnabled(false);
                    cashButton.setEnabled(false);
                    cardButton.setEnabled(false);
                    schoolButton.setEnabled(false);
                    billingButton.setEnabled(false);
                    billingCompanyButton.setEnabled(false);
                    if (Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
                        openKELABillingDialog(kelaAmount[0], omavastuu);
                    }

                }
            } else if (requestCode == ACTIVITYRESULT_CARDPAYMENT) {

                // If the payment was not made.
                if (resultCode != RESULT_OK) {
                    log.debug("CardPayment not accepted.");
                    return;
                } else
                    log.debug("CardPayment accepted.");

                cancelDiscountButton.setVisibility(View.INVISIBLE);
                discountButton.setEnabled(false);

                // The amount is recorded on the counter only after the terminal reported success.
                counter.Pay(counter.getAmountToPay());
                totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                // disable payment buttons if kelaToggle is checked
                if (kelaToggle.isChecked()) {
                    kelaToggle.setEnabled(false);
                    findViewById(R.id.payment_omavastuu_button).setEnabled(false);
                    cashButton.setEnabled(false);
                    cardButton.setEnabled(false);
                    schoolButton.setEnabled(false);
                    billingButton.setEnabled(false);
                    billingCompanyButton.setEnabled(false);
                    if (Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
                        openKELABillingDialog(kelaAmount[0], omavastuu);
                    }
                }

                Intent i = new Intent(getApplicationContext(), Receipt.class);
                i.putExtra("counter", counter);
                // The terminal path sends empty bonus card values and adds the terminal's receipt
                // text from NetsCardPaymentActivity.ResultRec.
                i.putExtra("pbCardNumber", "");
                i.putExtra("pbCardCode", "");
                i.putExtra("cardReceipt", data.getStringExtra("NetsCardPaymentActivity.ResultRec"));
                if (reservation != null)
                    i.putExtra("reservation", reservation);
                if (kelaToggle.isChecked())
                    i.putExtra("isOmavastuu", true);
                // Started without result, so the ACTIVITYRESULT_PAYMENT branch does not run again
                // after this receipt.
                startActivity(i);
                if (counter.getAmountToPay() == 0)
                    closePayment();

                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    String paidSum = "-" + String.format(Locale.getDefault(), "%.2f", counter.getAmountPaid());
                    paidSharesSum.setText(paidSum);

                    String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                            counter.getTotalSumWithoutDiscount()) + ")";
                    orgSum.setText(originalSum);
                }
            }
        } catch (Exception e) {
            log.error("onActivityResult (discount or cardpay)", e);
        }
    }

    /**
     * Runs on every click of kelaToggle: it rebuilds the omavastuu and second billing listeners
     * and then shows or hides the split controls by the toggle's new checked state.
     */
    public void onKELAClicked(View view) {
        ApeComm.SessionInfo sessionInfo = AppGlobals.Comm.get("apecomm0").getSessionInfo();
        ToggleButton button = (ToggleButton) view;

        TextView omavastuuText = (TextView) findViewById(R.id.payment_omavastuu_text);
        TextView kelaShare = (TextView) findViewById(R.id.payment_kela_share);
        // The second party's part is reset to zero before it is recalculated below.
        kelaShare.setText(("Kelan/Soten osuus " + 0 + " €"));
        Button omavastuuButton = (Button) findViewById(R.id.payment_omavastuu_button);

        // For session YID "132" every click sets omavastuu back to 3.5, replacing any value typed
        // earlier.
        if (sessionInfo.YID.equals("132")) omavastuu = 3.5f;

        omavastuuButton.setText(ApeFormat.moneyFormat().format(omavastuu));
        final Button kelaBilling = (Button) findViewById(R.id.payment_choose_kela_button);

        cancelShareButton.setVisibility(View.INVISIBLE);
        // The second part can be billed once the remaining amount equals kelaAmount within 0.005,
        // i.e. the own part is paid, or when omavastuu is 0 or less; e.g. 30.00 remaining with
        // omavastuu 25.00 allows it only after 25.00 is paid and 5.00 remains.
        kelaBilling.setOnClickListener(view1 -> {
            log.debug("KELA BILLING BUTTON CLICKED ");
            if (Math.abs(counter.getAmountRemaining() - kelaAmount[0]) <= 0.005f || omavastuu <= 0) {
                openKELABillingDialog(kelaAmount[0], omavastuu);
            } else {
                ApeAndroid.showDialogOk("Huom!", "Veloita ensin omavastuu!", PaymentActivity.this);
            }
        });

        // Built when the toggle is clicked, from the values current at that moment.
        String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                counter.getTotalSumWithoutDiscount()) + ")";
        omavastuuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PaymentActivity.this);
                dialog.setTitle(getString(R.string.change_omavastuu_sum));
                dialog.setContentView(R.layout.dialog_omavastuu);
                final EditText sum = dialog.findViewById(R.id.dialog_omavastuu_sum);

                Button okButton = (Button) dialog.findViewById(R.id.dialog_omavastuu_ok);
                Button cancelButton = (Button) dialog.findViewById(R.id.dialog_omavastuu_cancel);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty entry shows a toast and keeps the dialog open; a negative
                        // number does the same.
                        if (!sum.getText().toString().isEmpty()) {
                            Float entered = Float.valueOf(sum.getText().toString());
                            if (entered < 0) {
                                Toast.makeText(PaymentActivity.this, R.string.give_proper_amount, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            omavastuu = entered;
                            omavastuuButton.setText(ApeFormat.moneyFormat().format(omavastuu));

                            // When omavastuu covers the remaining amount, within 0.005, there is
                            // no second part and its billing button is disabled.
                            if (counter.getAmountRemaining() - omavastuu < 0.005f) {
                                kelaBilling.setEnabled(false);
                                log.debug("kelaBilling Disabled due to not enough difference in remaining ");
                                kelaShare.setText("Kelan/soten osuus 0 €");
                                // cancelShare resets the share count to 1 and must run before
                                // setAmountToPay below, or the reset would overwrite the own part.
                                cancelShare(view);
                            } else {
                                cancelShare(view);
                                kelaBilling.setEnabled(true);
                                log.debug("kelaBilling Enabled");
                                // E.g. 40.00 remaining with 10 typed gives a second part of 30.00
                                // and an own part of 10.00 to pay now.
                                kelaAmount[0] = counter.getAmountRemaining() - Float.parseFloat(sum.getText().toString());
                                kelaShare.setText("Kelan/soten osuus " + ApeFormat.moneyFormat().format(kelaAmount[0]) + " €");

                                // An omavastuu below 0.1 is treated as none, and the whole
                                // remaining amount is left to pay.
                                if (omavastuu >= 0.1f) {
                                    counter.setAmountToPay(omavastuu);
                                } else
                                    counter.setAmountToPay(counter.getAmountRemaining());

                                totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                                orgSum.setVisibility(View.VISIBLE);
                                orgSum.setText(originalSum);

                                shareLabel.setVisibility(View.VISIBLE);
                            }

                            shareButton.setEnabled(false);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(PaymentActivity.this, R.string.give_proper_amount, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });

        // Checked: shows company billing, omavastuu and second part controls, labels the billing
        // button as the own part and locks share and discount.
        if (button.isChecked()) { // kela button checked
            billingCompanyButton.setVisibility(View.VISIBLE);
            omavastuuText.setVisibility(View.VISIBLE);
            kelaShare.setVisibility(View.VISIBLE);
            omavastuuButton.setVisibility(View.VISIBLE);
            kelaBilling.setVisibility(View.VISIBLE);
            billingButton.setText("Laskutus (oma)");
            // Same split as the omavastuu dialog, but the amount to pay is the smaller of
            // remaining and omavastuu.
            if (counter.getAmountRemaining() - omavastuu < 0.005f) {
                kelaBilling.setEnabled(false);
                log.debug("kelaBilling Disabled due to not enough difference in remaining 2");
                kelaShare.setText("Kelan/soten osuus 0 €");
                cancelShare(view);
            } else {
                cancelShare(view);
                kelaBilling.setEnabled(true);
                log.debug("kelaBilling enabled 2");
                kelaAmount[0] = counter.getAmountRemaining() - omavastuu;
                kelaShare.setText("Kelan/soten osuus " + ApeFormat.moneyFormat().format(kelaAmount[0]) + " €");
                counter.setAmountToPay(Math.min(counter.getAmountRemaining(), omavastuu));

                totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                orgSum.setVisibility(View.VISIBLE);
                orgSum.setText(originalSum);

                shareLabel.setVisibility(View.VISIBLE);
            }
            shareButton.setEnabled(false);
            discountButton.setEnabled(false);
            cancelDiscountButton.setEnabled(false);

        } else {
            billingCompanyButton.setVisibility(View.GONE);
            billingButton.setText("Laskutus");
            omavastuuText.setVisibility(View.GONE);
            kelaShare.setVisibility(View.GONE);
            omavastuuButton.setVisibility(View.GONE);
            kelaBilling.setVisibility(View.INVISIBLE);
            if (counter.getAmountPaid() == 0) {
                discountButton.setEnabled(true);
                cancelDiscountButton.setEnabled(true);
            } else if (counter.getAmountPaid() > 0) {
                cancelDiscountButton.setVisibility(View.INVISIBLE);
            }
            cancelShare(view);
        }
    }

    /**
     * Bills the second part to a chosen customer; the parameters hide the fields of the same
     * names, so the sums are fixed when the dialog opens.
     */
    private void openKELABillingDialog(final float kelaAmount, final float omavastuu) {
        final FeeCounter.PayMethod payMethod = FeeCounter.PayMethod.BILLING;
        log.debug("openKELABillingDialog Opened ");
        final Dialog customBillingDialog = new Dialog(this);
        customBillingDialog.setCancelable(false);
        customBillingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customBillingDialog.setContentView(R.layout.dialog_custom_billing_payment);

        TextView paidSumValue = (TextView) customBillingDialog.findViewById(R.id.billing_custom_paid_value);
        TextView sumValue = (TextView) customBillingDialog.findViewById(R.id.billing_custom_sum_value);
        final EditText briefField = (EditText) customBillingDialog.findViewById(R.id.billing_custom_brief_field);
        final Spinner customerSpinner = (Spinner) customBillingDialog.findViewById(R.id.billing_custom_customer_spinner);
        final EditText customerSearchField = (EditText) customBillingDialog.findViewById(R.id.billing_customer_search);

        // hide paid amount, show the sum to bill
        TextView paidLabel = (TextView) customBillingDialog.findViewById(R.id.billing_custom_paid_label);
        paidSumValue.setVisibility(View.GONE);
        paidLabel.setVisibility(View.GONE);
        sumValue.setText(String.format(Locale.getDefault(), "%.2f",
                kelaAmount) + " €");

        // add customers to customerSpinner
        customers = new ArrayList<>();
        customers.add(new Customer("0", getString(R.string.choose_customer), 0));

        String sql = "SELECT * FROM customer_companies2 WHERE companies_name <> '' ORDER BY CAST(companies_res_id AS INTEGER) ASC";
        Cursor custCur = AppGlobals.Database.getDatabase().rawQuery(sql, null);

        log.debug("CustomBillingDialog opened. Count of customers: " + custCur.getCount());

        custCur.moveToFirst();
        while (!custCur.isAfterLast()) {
            Customer cust = new Customer(
                    custCur.getString(custCur.getColumnIndex("companies_res_id")),
                    custCur.getString(custCur.getColumnIndex("companies_name")),
                    custCur.getInt(custCur.getColumnIndex("companies_id"))
            );
            // leave out customer 1 of company 9347
            if (!cust.customerId.equals("1") || cust.companyId != 9347)
                customers.add(cust);
            custCur.moveToNext();
        }
        custCur.close();
        CustomAdapter dataAdapter;
        filteredCustomers = customers;

        if (ApeUtil.getTheme() == 1) {
            dataAdapter = new CustomAdapter(PaymentActivity.this,
                    R.layout.spinner_item, filteredCustomers); // spinner dropdown item
        } else {
            dataAdapter = new CustomAdapter(PaymentActivity.this,
                    R.layout.spinner_item_day, filteredCustomers);
        }
        customerSpinner.setAdapter(dataAdapter);
        customerSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                dataAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        customBillingDialog.show();

        customBillingDialog.findViewById(R.id.billing_custom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customBillingDialog.cancel();
            }
        });

        customBillingDialog.findViewById(R.id.billing_custom_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                counter.setPayMethod(payMethod);

                // if customer not chosen
                if (filteredCustomers.size() == 0 || filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerId.equals("0")
                ) {
                    Toast.makeText(getApplicationContext(), "Valitse asiakas ja kirjoita selvitys",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // Pays the given second part, not getAmountToPay, then locks the omavastuu,
                    // second billing and kelaToggle buttons so it cannot be billed twice.
                    counter.Pay(kelaAmount);
                    customBillingDialog.dismiss();
                    findViewById(R.id.payment_omavastuu_button).setEnabled(false);
                    findViewById(R.id.payment_choose_kela_button).setEnabled(false);
                    findViewById(R.id.payment_kela_button).setEnabled(false);
                    Intent i = new Intent(getApplicationContext(), Receipt.class);

                    if (reservation != null)
                        reservation.customerName = filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerName;
                    else
                        i.putExtra("customerName", filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerName);
                    i.putExtra("customerId", filteredCustomers.get(customerSpinner.getSelectedItemPosition()).customerId);

                    i.putExtra("counter", counter);
                    counter.setBrief(briefField.getText().toString());
                    // The own part is passed to Receipt as omavastuu next to the counter.
                    i.putExtra("omavastuu", omavastuu);
                    if (reservation != null) {
                        i.putExtra("reservation", reservation);
                    }
                    // Started without result, so onActivityResult does not open this dialog again
                    // on return.
                    startActivity(i);
                    if (counter.getAmountToPay() == 0)
                        closePayment();

                    if (counter.getAmountPaid() > 0) {
                        paidSharesLabel.setVisibility(View.VISIBLE);
                        paidSharesSum.setVisibility(View.VISIBLE);
                        String paidSum = "-" + String.format(Locale.getDefault(), "%.2f", counter.getAmountPaid());
                        paidSharesSum.setText(paidSum);

                        String originalSum = "(" + String.format(Locale.getDefault(), "%.2f",
                                counter.getTotalSumWithoutDiscount()) + ")";
                        orgSum.setText(originalSum);
                    }

                }
            }
        });

        // preselect and bill the company of the municipal card automatically
        try {
            // Matches the card's company id against each adapter item; on a match the spinner and
            // search are locked and OK is pressed in code, billing at once without user action.
            if (reservation != null && reservation.municipalCardNumber != null && reservation.municipalCardNumber.getCompanyId() != null) {
                for (int i = 0; i < dataAdapter.getCount(); i++) {
                    if (reservation.municipalCardNumber.getCompanyId() == Objects.requireNonNull(dataAdapter.getItem(i)).companyId) {
                        customerSpinner.setSelection(i);
                        customerSpinner.setEnabled(false);
                        customerSearchField.setEnabled(false);
                        customBillingDialog.findViewById(R.id.billing_custom_ok).performClick();
                        break;
                    }
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * VIP-card
     *
     * @param view
     */
    public void onVIPClicked(View view) {
        // Asks the connection to verify a VIP card and shows its details; percent and euro card
        // types also apply a discount.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.vip_card);
        dialog.setContentView(R.layout.dialog_vip_card);

        final EditText cardNumber = (EditText) dialog.findViewById(R.id.vip_dialog_cardnumber_edit);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_vip_ok);

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_vip_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // The handler is set before verifyVCard is called so the reply cannot arrive before it is
        // in place; dialogs go through runOnUiThread because the reply may come on another thread.
        AppGlobals.Comm.get("apecomm0").setVCardHandler(new IApeCommHandler() {
            @Override
            public void handleVCardInfo(String vCardInfo) {
                try {
                    Document xdoc = AppGlobals.AFS.readXmlDocument(vCardInfo);
                    String cardInfo;
                    String valid = xdoc.getElementsByTagName("Valid").item(0).getTextContent();
                    // Valid "0" shows only the invalid-card text; any other value builds the
                    // details from the reply's XML elements.
                    if (valid.equals("0")) {
                        cardInfo = getString(R.string.vcard_invalid);
                    } else {
                        cardInfo = "Kortinhaltija: " + xdoc.getElementsByTagName("CardText").item(0).getTextContent() +
                                "\nAsiakas: " + xdoc.getElementsByTagName("CName").item(0).getTextContent() +
                                "\nVoimassa: " + xdoc.getElementsByTagName("Expires").item(0).getTextContent() +
                                "\nTyyppi: " + xdoc.getElementsByTagName("CardTypeName").item(0).getTextContent() +
                                "\nKäyttökertoja jäljellä: " + xdoc.getElementsByTagName("CardUses").item(0).getTextContent() +
                                "\nLaskutusnumero: " + xdoc.getElementsByTagName("CustId").item(0).getTextContent() +
                                "\nAlennus: " + xdoc.getElementsByTagName("CardDiscount").item(0).getTextContent() +
                                "  Kertamaksun määrä: " + String.format(Locale.getDefault(), "%.2f", Float.valueOf(xdoc.getElementsByTagName("CardPayAmount").item(0).getTextContent()));

                        int cardType = Integer.parseInt(xdoc.getElementsByTagName("CardType").item(0).getTextContent());
                        // 1 = discount in percent, 4 = discount in euros
                        switch (cardType) {
                            case 1:
                                applyDiscount(Float.parseFloat(xdoc.getElementsByTagName("CardDiscount").item(0).getTextContent()), true, "");
                                break;
                            case 4:
                                applyDiscount(Float.parseFloat(xdoc.getElementsByTagName("CardDiscount").item(0).getTextContent()), false, "");
                                break;
                            default:
                                // do nothing
                                break;
                        }
                    }
                    // Copied to a final local so the Runnable can use it.
                    final String finalText = cardInfo;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApeAndroid.showDialogOk("VIP-kortti", finalText, PaymentActivity.this);
                        }
                    });
                } catch (Exception e) {
                    log.error(e);
                }
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The input dialog is closed before the request; a failed request is only
                    // logged.
                    dialog.dismiss();
                    Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).verifyVCard(cardNumber.getText().toString());
                } catch (ApeCommException e) {
                    log.error(e);
                }
            }
        });
        dialog.show();
    }

    /**
     * Apply discount to total sum. If discount is in euros, calculate discount for entire sum.
     *
     * @param amount      this is either euros or percent depending on next parameter
     * @param unitPercent true if discount is in percent form.
     * @param briefField  brief of the discount, a default is set if empty
     */
    private void applyDiscount(float amount, boolean unitPercent, String briefField) {

        // Converts to the counter's fraction: percent 15 gives 0.15, and euros are divided by the
        // total sum, so 5 euros on 50.00 gives 0.1.
        if (unitPercent) {
            counter.setDiscount(amount / 100);
        } else {
            counter.setDiscount(amount / counter.getTotalSum());
        }

        // UI updates are posted to the UI thread because the VIP card path calls this from the
        // connection's callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalSum.setText(currencyFormat.format(counter.getAmountToPay()));

                discountButton.setEnabled(false);
                shareButton.setEnabled(true);

                cancelDiscountButton.setVisibility(View.VISIBLE);

                orgSum.setVisibility(View.VISIBLE);
                String originalSum = "(" + currencyFormat.format(counter.getTotalSumWithoutDiscount()) + ")";
                orgSum.setText(originalSum);

                discountLabel.setVisibility(View.VISIBLE);
                // The label shows the amount as entered with its unit, not the fraction stored on
                // the counter.
                String discountText = "Alennus: " + String.format(Locale.getDefault(), "%.1f", amount) + " " +
                        (unitPercent ? " %" : " €");
                discountLabel.setText(discountText);

                // Any empty brief, also one from DiscountActivity, gets the VIP card default text.
                if (briefField.isEmpty())
                    counter.setBrief("Alennus VIP-kortilla");

                // A discount hides the share controls, while the share button is enabled again.
                cancelShareButton.setVisibility(View.INVISIBLE);
                shareLabel.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Custom spinner adapter to handle customers name and id.
     */
    private class CustomAdapter extends ArrayAdapter<PaymentActivity.Customer> implements Filterable {
        /**
         * True for session YID "132": the spinner shows and searches customer ids instead of
         * names.
         */
        boolean onlyNumbers = false;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Customer> filteredCustomers) {
            super(context, textViewResourceId, filteredCustomers);
            onlyNumbers = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132");
        }

        @Override
        public int getCount() {
            // Counts filteredCustomers, so the spinner shrinks and grows with the search text.
            return filteredCustomers.size();
        }

        @Override
        public Customer getItem(int position) {
            return customers.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when given; new rows always use the platform one-line
            // dropdown layout.
            View view = convertView;
            if (view == null) {
                // Create a new view
                view = LayoutInflater.from(this.getContext())
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            // The name is shown for the placeholder, for company 9347 and whenever onlyNumbers is
            // false; otherwise the customer id is shown.
            if (filteredCustomers.get(position).customerId.equals("0") || filteredCustomers.get(position).companyId == 9347 || !onlyNumbers) { // If position is default, use company name
                text.setText(filteredCustomers.get(position).customerName);
            } else { // If position is any other, use customer id
                text.setText(filteredCustomers.get(position).customerId);
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Create a new view
                view = LayoutInflater.from(this.getContext())
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            // Same text rule as getView, for rows in the open dropdown.
            if (filteredCustomers.get(position).customerId.equals("0") || filteredCustomers.get(position).companyId == 9347 || !onlyNumbers) { // If position is default, use company name
                text.setText(filteredCustomers.get(position).customerName);
            } else { // If position is any other, use customer id

                text.setText(filteredCustomers.get(position).customerId);
            }

            return view;
        }

        @Override
        public Filter getFilter() {
            // A new Filter each call; filtering goes over the full customers list, not over
            // earlier results, so deleting characters widens the list again.
            return new Filter() {
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces the field the adapter counts and draws from, then notifies the
                    // spinner to redraw.
                    filteredCustomers = (ArrayList<Customer>) filterResults.values;
                    CustomAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    ArrayList<PaymentActivity.Customer> suggestions = new ArrayList<>();
                    // Lower-cased substring match on id or name by onlyNumbers; an empty search
                    // matches every entry, and the placeholder stays only if its text matches.
                    String filterString = charSequence.toString().toLowerCase();
                    for (int i = 0; i < customers.size(); i++) {
                        if (onlyNumbers) {
                            if (customers.get(i).customerId.toLowerCase().contains(filterString.toString())) {
                                suggestions.add(customers.get(i));
                            }
                        } else {
                            if (customers.get(i).customerName.toLowerCase().contains(filterString.toString())) {
                                suggestions.add(customers.get(i));
                            }
                        }

                    }
                    results.count = suggestions.size();
                    results.values = suggestions;
                    Log.e("VALUES", results.values.toString());
                    return results;

                }
            };
        }

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Customer entry with customer id, name and company id
     */
    private static class Customer {
        /**
         * customerId is the companies_res_id text, "0" only for the placeholder; companyId is
         * companies_id and is used for the 9347 rules and the municipal card match.
         */
        public String customerId;
        public String customerName;
        public int companyId;

        public Customer() {
        }

        public Customer(String customerId, String customerName, int companyId) {
            this.customerId = customerId;
            this.customerName = customerName;
            this.companyId = companyId;
        }
    }
}
