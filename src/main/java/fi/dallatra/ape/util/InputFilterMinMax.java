package fi.dallatra.ape.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole resulting text is an integer from min to max. A rejected
 * edit is replaced by "", so a deletion always goes through and the field can be cleared.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max)
                return null;
        } catch (NumberFormatException e) {
        }
        return "";
    }
}
