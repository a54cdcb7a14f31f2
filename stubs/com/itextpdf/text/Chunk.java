// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): Chunk, handed on to
// OpenPDF's com.lowagie.text.Chunk.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk implements Element {
    public Chunk(String content) {
        super(content);
    }

    public Chunk(String content, Font font) {
        super(content, font);
    }

    public Chunk(Image image, float offsetX, float offsetY, boolean changeLeading) {
        super(image, offsetX, offsetY, changeLeading);
    }
}
