// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfArray (com.itextpdf.text.pdf),
// handed on to OpenPDF's com.lowagie.text.pdf.PdfArray.
package com.itextpdf.text.pdf;

public class PdfArray extends com.lowagie.text.pdf.PdfArray {
    public PdfArray(float[] values) {
        super(values);
    }
}
