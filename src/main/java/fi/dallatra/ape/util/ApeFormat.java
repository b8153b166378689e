package fi.dallatra.ape.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formatters used across the app. A new instance is returned on every call, because
 * SimpleDateFormat and DecimalFormat are not thread safe. Numbers use Finnish symbols (decimal
 * comma), dates the Finnish order.
 */
public class ApeFormat {

    private static final Locale FI = new Locale("fi", "FI");

    /** Server and SQLite date-time text, e.g. "2024-05-31 14:05:00". */
    public static SimpleDateFormat sqlDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /** Server and SQLite date, e.g. "2024-05-31". */
    public static SimpleDateFormat sqlDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** Date shown to the user, e.g. "31.5.2024". The memo keys are stored in this form. */
    public static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("d.M.yyyy", FI);
    }

    /** e.g. "31.5.2024 14:05". */
    public static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("d.M.yyyy HH:mm", FI);
    }

    /** e.g. "31.5. 14:05". */
    public static SimpleDateFormat dateTimeNoYearFormat() {
        return new SimpleDateFormat("d.M. HH:mm", FI);
    }

    /** e.g. "14:05". */
    public static SimpleDateFormat clockFormat() {
        return new SimpleDateFormat("HH:mm", FI);
    }

    /** Euros with two decimals and no currency sign, e.g. "12,50". */
    public static NumberFormat moneyFormat() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(FI);
        symbols.setMinusSign('-'); // U+2212 is missing from the printers' code pages
        return new DecimalFormat("0.00", symbols);
    }

    /** e.g. "12,3 km". */
    public static NumberFormat kilometerFormat() {
        return new DecimalFormat("0.0' km'", DecimalFormatSymbols.getInstance(FI));
    }

    /** e.g. "12,34km". */
    public static NumberFormat kilometerFormatNoSpace2dec() {
        return new DecimalFormat("0.00'km'", DecimalFormatSymbols.getInstance(FI));
    }

    /** e.g. "12,34min". */
    public static NumberFormat minutesFormatNoSpace2dec() {
        return new DecimalFormat("0.00'min'", DecimalFormatSymbols.getInstance(FI));
    }

    /** Whole seconds as minutes and seconds, e.g. 125.7 gives "02:05" and 3725 gives "62:05". */
    public static String secondsToMMSS(float seconds) {
        int s = (int) seconds;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
