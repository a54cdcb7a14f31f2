/*
 * Applies a font to any TextView, loading its typeface through a cache keyed by asset path.
 */
package app.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Switch;
import android.widget.TextView;

import com.mercadolibre.android.ui.font.Font;

import typefaces.TypefaceCache;

public final class FontUtils {
    public static <T extends TextView> void applyFont(T t, Font font) {
        Context context = t.getContext();
        Typeface typeface;
        // A null font sets a null typeface instead of throwing.
        if (font == null) {
            typeface = null;
        } else {
            typeface = TypefaceCache.get(context.getAssets(), font.getFontPath());
        }
        t.setTypeface(typeface);
        // A Switch draws its on and off labels with a separate typeface, so it gets the same one
        // there too.
        if (t instanceof Switch) {
            ((Switch) t).setSwitchTypeface(typeface);
        }
    }
}
