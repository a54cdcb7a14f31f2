// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PageSize.
package com.itextpdf.text;

public class PageSize {
    public static final Rectangle A4 = new Rectangle(595, 842);
    public static final Rectangle LETTER = new Rectangle(612, 792);
    public static final Rectangle LEGAL = new Rectangle(612, 1008);
}
