// Stand-in for iText 5's XML Worker (com.itextpdf.tool.xml.XMLWorkerHelper, AGPL, not taken into
// this build): the XHTML is parsed by OpenPDF's simple HTML parser and its elements are added to
// the document.
package com.itextpdf.tool.xml;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public class XMLWorkerHelper {
    private static final XMLWorkerHelper INSTANCE = new XMLWorkerHelper();

    public static XMLWorkerHelper getInstance() {
        return INSTANCE;
    }

    public void parseXHtml(PdfWriter writer, Document doc, Reader in) throws IOException {
        List<com.lowagie.text.Element> elements =
                com.lowagie.text.html.simpleparser.HTMLWorker.parseToList(in, null);
        for (com.lowagie.text.Element element : elements) {
            try {
                doc.add(element);
            } catch (DocumentException e) {
                throw new IOException(e);
            }
        }
    }
}
