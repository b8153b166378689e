/*
 * Callers take ids with nextTravelId or nextPaymentId and pass them to the create methods. Each
 * create method reads a raw template and fills its format specifiers in argument order. The peek
 * methods and toString read the counters without using an id up.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.text.TextUtils;

import fi.dallatra.ape.util.ApeUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hands out the travel and payment (receipt) ids of this login, "carId/N", and builds the event
 * texts queued to the server for them. The counters start from the base ids given at login (the
 * server's last used id plus the events still queued here), so the first id is base+1.
 * Event texts are the raw templates travel, travel_unfinished, payment and pb_transaction filled
 * with String.format; text values are XML-escaped.
 */
public class TravelPaymentManager {
    private final Context context;
    private final int carId;
    private final String yid;
    private int travelCounter, paymentCounter;
    /**
     * Locale.US keeps the date digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public TravelPaymentManager(Context context, int carId, int travelBaseId, int receiptBaseId, String yid) {
        this.context = context;
        this.carId = carId;
        this.yid = yid;
        // E.g. a travel base id of 41 sets the counter to 42, so the first nextTravelId returns
        // number 42.
        travelCounter = travelBaseId + 1;
        paymentCounter = receiptBaseId + 1;
    }

    public synchronized ID nextTravelId() {
        // Post-increment returns the current number and then advances: a counter of 42 yields
        // ID(carId, 42) and leaves 43. Synchronized, so two callers never get the same number.
        return new ID(carId, travelCounter++);
    }

    public synchronized ID nextPaymentId() {
        return new ID(carId, paymentCounter++);
    }

    public String peekNextTravelId() {
        // Does not advance the counter, so the next nextTravelId returns this same number.
        return new ID(carId, travelCounter).FullId;
    }

    public String peekNextPaymentId() {
        return new ID(carId, paymentCounter).FullId;
    }

    // The number the next travel id will have.
    public int getTravelCounter() {
        return travelCounter;
    }

    public void setTravelCounter(int travelCounter) {
        // Sets the number nextTravelId hands out next; the payment counter is untouched.
        this.travelCounter = travelCounter;
    }

    public String createTravelEvent(ID travelId, Date departTime, Date endTime, float km, String userId, String carReg,
                                    String type, String orderId, String exportSystemId, float startLat, float startLon) {
        // The values must follow the template's specifiers one by one; adding or moving a field
        // means changing both together.
        return fill(R.raw.travel, esc(travelId.FullId), carId, esc(yid), dateFmt.format(departTime), dateFmt.format(endTime),
                km, esc(userId), esc(carReg), esc(type), esc(orderId), esc(exportSystemId), startLat, startLon);
    }

    public String createUnfinishedTravelEvent(String generatedId, Date departTime, Date endTime, float amountRemaining, float km,
                                              String userId, String carReg, String type, String orderId,
                                              float startLat, float startLon, float endLat, float endLon) {
        return fill(R.raw.travel_unfinished, esc(generatedId), carId, esc(yid), dateFmt.format(departTime), dateFmt.format(endTime),
                amountRemaining, km, esc(userId), esc(carReg), esc(type), esc(orderId), startLat, startLon, endLat, endLon);
    }

    public String createPaymentEvent(ID paymentId, Date time, float sumWithoutDiscount, float discount, float initialPrice,
                                     float farePart, float extras, String payMethod, String brief, ID travelId, String billingNumber,
                                     float taxPercent, int listType, String customerId, float lat, float lon, String receiptText) {
        // Going through Float.toString keeps the decimal as printed: 10.2f becomes BigDecimal
        // 10.2, whereas new BigDecimal(10.2f) would be 10.19999980926513671875.
        return createPaymentEvent(paymentId.FullId, time, sumWithoutDiscount, discount, initialPrice, farePart, extras, payMethod,
                brief, travelId.FullId, billingNumber, new BigDecimal(Float.toString(taxPercent)), listType, customerId, lat, lon, receiptText);
    }

    // The discount is a fraction (0.1 = 10 %) and goes unrounded.
    public String createPaymentEvent(String paymentId, Date time, float sumWithoutDiscount, float discount, float initialPrice,
                                     float farePart, float extras, String payMethod, String brief, String travelId, String billingNumber,
                                     BigDecimal taxPercent, int listType, String customerId, float lat, float lon, String receiptText) {
        return fill(R.raw.payment, esc(paymentId), carId, esc(yid), dateFmt.format(time), sumWithoutDiscount, discount, initialPrice,
                farePart, extras, esc(payMethod), esc(brief), esc(travelId), esc(billingNumber), taxPercent, listType, esc(customerId),
                lat, lon, esc(receiptText));
    }

    // Amounts are in cents.
    public String createPbTransactionEvent(String cardNumber, String holderName, String holderPhone, String carReg, String driver,
                                           String cardCode, String transactionId, int amount, int taxPercent, int paidAmount,
                                           String productCode, int points, String reference, String note) {
        // Unlike the other templates, this one takes carId and yid last, so its specifiers must
        // end with those two.
        return fill(R.raw.pb_transaction, esc(cardNumber), esc(holderName), esc(holderPhone), esc(carReg), esc(driver), esc(cardCode),
                esc(transactionId), amount, taxPercent, paidAmount, esc(productCode), points, esc(reference), esc(note), carId, esc(yid));
    }

    private String fill(int template, Object... values) {
        try {
            InputStream in = context.getResources().openRawResource(template);
            try {
                // The template is read anew on every call. Locale.US keeps '.' as the decimal
                // point, e.g. 12.5 km stays "12.5". A template with more specifiers than values
                // throws; extra values are ignored. A literal percent sign in a template must be
                // written as %%.
                return String.format(Locale.US, ApeUtil.streamReadToEnd(in), values);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Both read and format failures become an unchecked exception that names the resource
            // id.
            throw new RuntimeException("event template " + template, e);
        }
    }

    private static String esc(String s) {
        // A null value becomes empty text. htmlEncode escapes &, <, >, and both quote marks, so a
        // value can't break the XML of the template.
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    @Override
    public String toString() {
        // Uses the peek methods, so logging this object never uses up an id.
        return "TPM[car " + carId + " yid " + yid + " next travel " + peekNextTravelId() + " payment " + peekNextPaymentId() + "]";
    }
}
