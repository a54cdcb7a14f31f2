// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): Phrase, handed on to
// OpenPDF's com.lowagie.text.Phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase implements Element {
    public Phrase() {
        super();
    }

    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }

    public Phrase(Chunk chunk) {
        super(chunk);
    }

    public Phrase(float leading, String string, Font font) {
        super(leading, string, font);
    }
}
