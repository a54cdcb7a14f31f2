// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): Image, a copy of the
// image that OpenPDF's com.lowagie.text.Image reads.
package com.itextpdf.text;

import java.io.IOException;
import java.net.URL;

public class Image extends com.lowagie.text.Image implements Element {
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    /**
     * Reads through OpenPDF and returns a plain Image copy, never a format subclass like iText's
     * Jpeg; OpenPDF's BadElementException comes back as this package's.
     */
    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public static Image getInstance(URL url) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(url));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public static Image getInstance(String filename) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }
}
