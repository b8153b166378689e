/*
 * Static lookup of three rate values as BigDecimal; only getAlv1 depends on the clock, switching
 * from 10.0 to 14.0 after a fixed calendar instant.
 */
package fi.dallatra.ape;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Alv
{

    static final GregorianCalendar TaxChangetoAlv14 = new GregorianCalendar(2025, Calendar.JANUARY, 1);

    public static BigDecimal getAlv2() {
        return BigDecimal.valueOf(25.5);
    }

    public static BigDecimal getAlv1() {
        // after is strict, so at exactly that instant, in the default time zone, 10.0 is still
        // returned.
        return new Date().after(TaxChangetoAlv14.getTime()) ? BigDecimal.valueOf(14.0) : BigDecimal.valueOf(10.0);
    }

    public static boolean isDefaultZeroAlv() {
        return getAlv1().floatValue() == 0f;
    }

    public static BigDecimal getAlv0() {
        return BigDecimal.valueOf(00.0);
    }

}
