// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): Paragraph, handed on
// to OpenPDF's com.lowagie.text.Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {
    public Paragraph() {
        super();
    }

    public Paragraph(String string) {
        super(string);
    }

    public Paragraph(String string, Font font) {
        super(string, font);
    }

    public Paragraph(Chunk chunk) {
        super(chunk);
    }

    public Paragraph(Phrase phrase) {
        super(phrase);
    }

    public Paragraph(float leading, String string, Font font) {
        super(leading, string, font);
    }
}
