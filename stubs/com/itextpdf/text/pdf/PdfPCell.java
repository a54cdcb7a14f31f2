// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfPCell (com.itextpdf.text.pdf),
// handed on to OpenPDF's com.lowagie.text.pdf.PdfPCell.
package com.itextpdf.text.pdf;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
    public PdfPCell() {
        super();
    }

    public PdfPCell(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(com.lowagie.text.Image image) {
        super(image);
    }

    public PdfPCell(com.lowagie.text.Image image, boolean fit) {
        super(image, fit);
    }

    public PdfPCell(com.lowagie.text.pdf.PdfPTable table) {
        super(table);
    }
}
