// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): DocumentException, an
// OpenPDF DocumentException so that OpenPDF's failures reach the app's catch blocks.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
    public DocumentException() {
        super();
    }

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception ex) {
        super(ex);
    }
}
