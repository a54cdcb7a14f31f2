// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfDictionary
// (com.itextpdf.text.pdf), handed on to OpenPDF's com.lowagie.text.pdf.PdfDictionary.
package com.itextpdf.text.pdf;

public class PdfDictionary extends com.lowagie.text.pdf.PdfDictionary {
    public PdfDictionary() {
        super();
    }
}
