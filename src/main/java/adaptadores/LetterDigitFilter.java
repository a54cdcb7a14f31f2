/*
 * Lets typed or pasted text through only when every character is a letter, digit, underscore or
 * hyphen.
 */
package adaptadores;

import android.text.InputFilter;
import android.text.Spanned;

public final class LetterDigitFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
        // Null keeps the input as typed, while "" drops all of it, so pasting "ab c" inserts
        // nothing.
        String result = null;
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(charSequence.charAt(i)) && !Character.toString(charSequence.charAt(i)).equals("_") && !Character.toString(charSequence.charAt(i)).equals("-")) {
                result = "";
                break;
            }
        }
        return result;
    }
}
