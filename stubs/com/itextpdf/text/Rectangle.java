// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): Rectangle, handed on to
// OpenPDF's com.lowagie.text.Rectangle.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle implements Element {
    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }

    public Rectangle(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }
}
