/*
 * Accepts an inserted chunk only if every character in it is a letter, a digit, an underscore or a
 * hyphen.
 */
package adaptadores;

import android.text.InputFilter;
import android.text.Spanned;

public final class IdentifierInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))
                    && !Character.toString(source.charAt(i)).equals("_")
                    && !Character.toString(source.charAt(i)).equals("-")) {
                // One bad character rejects the whole chunk, so pasting 'ab c' inserts nothing,
                // not even 'ab'.
                return "";
            }
        }
        // null keeps the source text unchanged.
        return null;
    }
}
