// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): ByteBuffer (com.itextpdf.text.pdf),
// handed on to OpenPDF's com.lowagie.text.pdf.ByteBuffer.
package com.itextpdf.text.pdf;

public class ByteBuffer extends com.lowagie.text.pdf.ByteBuffer {
    public ByteBuffer() {
        super();
    }

    @Override
    public ByteBuffer append(byte[] b) {
        super.append(b);
        return this;
    }

    @Override
    public ByteBuffer append(String str) {
        super.append(str);
        return this;
    }
}
