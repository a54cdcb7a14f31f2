// Stand-in for iText 5 (com.itextpdf.text, AGPL, not taken into this build): the Element
// interface and its alignment constants, handed on to OpenPDF's com.lowagie.text.Element.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
