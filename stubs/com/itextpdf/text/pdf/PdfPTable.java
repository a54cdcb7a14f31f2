// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): PdfPTable (com.itextpdf.text.pdf),
// handed on to OpenPDF's com.lowagie.text.pdf.PdfPTable.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {
    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }

    private float paddingTop;

    /** The space above the table; handed on to OpenPDF as the table's spacing before. */
    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        setSpacingBefore(paddingTop);
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    @Override
    public void setWidths(float[] relativeWidths) throws DocumentException {
        try {
            super.setWidths(relativeWidths);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    @Override
    public void setWidths(int[] relativeWidths) throws DocumentException {
        try {
            super.setWidths(relativeWidths);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
