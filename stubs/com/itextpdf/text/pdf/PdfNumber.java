// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfNumber (com.itextpdf.text.pdf),
// handed on to OpenPDF's com.lowagie.text.pdf.PdfNumber.
package com.itextpdf.text.pdf;

public class PdfNumber extends com.lowagie.text.pdf.PdfNumber {
    public PdfNumber(int value) {
        super(value);
    }

    public PdfNumber(float value) {
        super(value);
    }
}
