// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfName (com.itextpdf.text.pdf),
// handed on to OpenPDF's com.lowagie.text.pdf.PdfName.
package com.itextpdf.text.pdf;

public class PdfName extends com.lowagie.text.pdf.PdfName {
    public PdfName(String name) {
        super(name);
    }
}
