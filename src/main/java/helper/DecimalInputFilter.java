package helper;

import android.text.InputFilter;
import android.text.Spanned;

// acepta números no negativos con a lo sumo dos decimales (cantidades y descuentos)
public final class DecimalInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The field text as it would be after the edit.
        String text = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
        // An empty field, "12", "12." and "12.5" are kept; anything else drops the typed text.
        return text.matches("\\d*([.,]\\d{0,2})?") ? null : "";
    }
}
