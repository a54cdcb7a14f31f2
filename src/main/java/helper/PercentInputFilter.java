/*
 * Rebuilds the text that this edit would produce. Returning null keeps the edit as typed;
 * returning "" discards the inserted characters.
 */
package helper;

import android.text.InputFilter;
import android.text.Spanned;

// acepta números entre 0 y 100
public final class PercentInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String dStartDend = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            // Example: with dest "5" and the cursor at the end, typing "0" gives "50", which is
            // kept. Typing "1" after "10" gives "101", which is dropped.
            String fullText = dStartDend.substring(0, dstart) + source.toString() + dStartDend.substring(dstart, dStartDend.length());
            double input = Double.parseDouble(fullText);
            boolean isInRange = (0 <= input && input <= 100);
            return isInRange ? null : "";
        } catch (NumberFormatException ignored) {
            return "";
        }
    }
}
