// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): Font with its
// FontFamily, handed on to OpenPDF's com.lowagie.text.Font.
package com.itextpdf.text;

/**
 * Unlike iText's own Font, this one is an OpenPDF Font, so OpenPDF code takes it directly.
 */
public class Font extends com.lowagie.text.Font {
    public enum FontFamily {
        COURIER(com.lowagie.text.Font.COURIER),
        HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN),
        SYMBOL(com.lowagie.text.Font.SYMBOL),
        ZAPFDINGBATS(com.lowagie.text.Font.ZAPFDINGBATS),
        UNDEFINED(com.lowagie.text.Font.UNDEFINED);

        final int code;

        FontFamily(int code) {
            this.code = code;
        }
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.code, size, style, color);
    }

    public Font(FontFamily family, float size, int style) {
        super(family.code, size, style);
    }

    public Font(FontFamily family, float size) {
        super(family.code, size);
    }

    public Font(FontFamily family) {
        super(family.code);
    }

    public Font() {
        super();
    }
}
