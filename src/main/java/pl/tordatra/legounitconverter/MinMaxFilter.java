package pl.tordatra.legounitconverter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an edit of the input field only when the text it leaves is empty or a number from min to
 * max. Otherwise the edit is refused and the field keeps its old text.
 */
public class MinMaxFilter implements InputFilter {
    private final double min;
    private final double max;

    public MinMaxFilter(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        // An empty field is allowed, so it can be cleared; calculateUnits skips it.
        if (result.isEmpty()) {
            return null;
        }
        try {
            double value = Double.parseDouble(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number, so the edit is refused below.
        }
        // Puts back the text the edit would replace.
        return dest.subSequence(dstart, dend);
    }
}
