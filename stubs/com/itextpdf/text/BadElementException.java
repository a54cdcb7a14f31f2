// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): BadElementException.
package com.itextpdf.text;

public class BadElementException extends DocumentException {
    public BadElementException(String message) {
        super(message);
    }

    public BadElementException(Exception ex) {
        super(ex);
    }
}
