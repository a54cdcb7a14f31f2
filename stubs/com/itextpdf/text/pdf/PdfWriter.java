// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfWriter (com.itextpdf.text.pdf),
// an OpenPDF com.lowagie.text.pdf.PdfWriter that writes the document to the given stream.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter extends com.lowagie.text.pdf.PdfWriter {
    protected PdfWriter(com.lowagie.text.pdf.PdfDocument document, OutputStream os) {
        super(document, os);
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        com.lowagie.text.pdf.PdfDocument pdf = new com.lowagie.text.pdf.PdfDocument();
        document.addDocListener(pdf);
        PdfWriter writer = new PdfWriter(pdf, os);
        try {
            pdf.addWriter(writer);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
        return writer;
    }
}
