package fi.dallatra.ape.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The small rules the meter, receipts, memos and payment dialogs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /** Meter type 2 bills totalTripTime, fed by one addSeconds per location update. */
    @Test
    public void tripTimeKeepsFractionsOverALongTrip() {
        TimeSpan t = new TimeSpan();
        for (int i = 0; i < 36000; i++)
            t.addSeconds(0.999f); // ten hours of ~1 s updates
        assertEquals(35964f, t.TotalSeconds(), 0.5f);
        assertEquals("9 h 59 min 24 s", t.toStringDisplayLong());
        assertEquals("1 min 30 s", TimeSpan.FromSeconds(90f).toStringDisplayLong());
    }

    /** The tunnel mode bills this distance when the speed over it is plausible. */
    @Test
    public void gpsDistanceInKilometres() {
        assertEquals(160.8f, ApeMath.getGpsDistance(60.1699f, 24.9384f, 61.4978f, 23.7610f), 0.2f);
        assertEquals(1.0f, ApeMath.getGpsDistance(60.17f, 24.94f, 60.17899f, 24.94f), 0.01f);
        assertEquals(0f, ApeMath.getGpsDistance(60f, 25f, 60f, 25f), 0f);
    }

    /** FeeCounter treats a listed date as Sunday and the day before it as Saturday. */
    @Test
    public void holidaysAreListedOnePerLineAsFeeCounterReadsThem() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        String text = ApeUtil.streamReadToEnd(ctx.getResources().openRawResource(R.raw.holidays));
        List<String> days = Arrays.asList(text.split("\n"));
        for (String d : days)
            assertTrue(d, d.matches("\\d{4}-\\d{2}-\\d{2}"));
        // Good Friday, Midsummer Eve, Christmas Day
        assertTrue(days.containsAll(Arrays.asList("2025-04-18", "2026-06-19", "2028-12-25")));
    }

    /** Memos are keyed by dateFormat text and read back by parsing that key. */
    @Test
    public void memoDateKeyParsesBackToTheSameDay() throws Exception {
        String key = ApeFormat.dateFormat().format(ApeFormat.sqlDateTimeFormat().parse("2024-05-31 23:59:00"));
        assertEquals("31.5.2024", key);
        assertEquals("2024-05-31", ApeFormat.sqlDateFormat().format(ApeFormat.dateFormat().parse(key)));
    }

    /** The share dialog takes 1 to 24 shares. */
    @Test
    public void shareCountFieldTakesOnlyOneToTwentyFour() {
        EditText field = new EditText(ApplicationProvider.getApplicationContext());
        field.setFilters(new InputFilter[]{new InputFilterMinMax(1, 24)});
        field.append("2");
        field.append("5");
        assertEquals("2", field.getText().toString());
        field.append("4");
        assertEquals("24", field.getText().toString());
        field.getText().clear();
        field.append("0");
        assertEquals("", field.getText().toString());
    }
}
