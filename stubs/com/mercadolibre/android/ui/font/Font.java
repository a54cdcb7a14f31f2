// Stand-in for MercadoLibre's UI font (com.mercadolibre.android.ui, served by no public registry):
// a font by the path of its file in the app's assets.
package com.mercadolibre.android.ui.font;

public class Font {
    private final String fontPath;

    public Font(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }
}
