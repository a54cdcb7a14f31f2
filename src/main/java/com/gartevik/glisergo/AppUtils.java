/*
 * Static helpers shared by the app's screens, plus a Volley response listener that only logs the
 * JSON it receives. The helpers fall into a few groups: product list and counter bookkeeping,
 * iText PDF table cells and paragraphs, string slicing and joining, and building intents and
 * showing dialogs. Several helpers add to a table, list or builder the caller owns and then return
 * a fresh cell, paragraph, index or sum, so the caller chains the calls and must keep the returned
 * value. No state is kept between calls.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.ArrayList;

import dialogs.FilterListDialogFragment;

import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

public final class AppUtils implements com.android.volley.Response.Listener {
    @Override
    public void onResponse(Object response) {
        // The raw listener receives Object, so the response is cast to String before the try; a
        // non-String response throws ClassCastException out of onResponse.
        String movimientos = (String) response;
        try {
            JSONObject respuesta = new JSONObject(movimientos);
            // The JSON text is logged under the tag "respuesta picking". Invalid JSON only prints
            // a stack trace.
            android.util.Log.d("respuesta picking", respuesta.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the ProductModel.toProductMin form of the product to productos and returns unidades +
     * cantidad; the += changes only the local copy, so the caller must store the result, e.g.
     * unidades 3 and cantidad 2 return 5.
     */
    public static int addProductAndSum(ProductModel producto, ArrayList productos, int unidades, int cantidad) {
        productos.add(ProductModel.toProductMin(producto));
        return unidades += cantidad;
    }

    /** Adds the product's code to codes and returns index + step, the next index to visit. */
    public static int collectCode(ProductModel producto, ArrayList<String> codes, int index, int step) {
        codes.add(producto.getIdentificador());
        return index + step;
    }

    /**
     * Throws NumberFormatException for empty or non-numeric text such as "" or "1,5"; "2.5"
     * returns 2.5.
     */
    public static double parseDoubleText(EditText editText) {
        return Double.parseDouble(editText.getText().toString());
    }

    /**
     * Builds a cell that holds the paragraph; the padding arguments run top, right, bottom, left,
     * unlike setPadding below.
     */
    public static PdfPCell createPaddedCell(Paragraph paragraph, float paddingTop, float paddingRight, float paddingBottom, float paddingLeft) {
        PdfPCell cell = new PdfPCell();
        cell.addElement(paragraph);
        cell.setPaddingTop(paddingTop);
        cell.setPaddingRight(paddingRight);
        cell.setPaddingBottom(paddingBottom);
        cell.setPaddingLeft(paddingLeft);
        return cell;
    }

    /**
     * Adds cell to the table and hands back a new empty cell, so one variable can be reused for
     * the next cell of the row.
     */
    public static PdfPCell addCellAndReturnEmpty(PdfPTable table, PdfPCell cell) {
        table.addCell(cell);
        return new PdfPCell();
    }

    /**
     * Adds the cell and returns the paragraph of the next row's label, in that font.
     */
    public static Paragraph createLabel(PdfPTable table, PdfPCell cell, String label, Font font) {
        table.addCell(cell);
        return new Paragraph(label, font);
    }

    /** Left padding, top and bottom padding, right padding. */
    public static void setPadding(PdfPCell cell, int left, int vertical, int right) {
        cell.setPaddingLeft(left);
        cell.setPaddingTop(vertical);
        cell.setPaddingBottom(vertical);
        cell.setPaddingRight(right);
    }

    /**
     * The end index comes from the field's current length, not from value, so value has to match
     * the field's text; "150" with trimEnd 1 and offset 0 becomes "15".
     */
    public static void setTextTrimmed(EditText editText, int trimEnd, String value, int offset) {
        editText.setText(value.substring(offset, editText.length() - trimEnd));
    }

    /**
     * Joins the five strings in order; a null first argument throws NullPointerException in the
     * constructor, while a later null appends "null".
     */
    public static StringBuilder buildStringBuilder(String p1, String p2, String p3, String p4, String p5) {
        return new StringBuilder(p1).append(p2).append(p3).append(p4).append(p5);
    }

    /**
     * sb keeps the four appended strings, and the returned text also includes whatever sb held
     * before.
     */
    public static String appendAll(StringBuilder sb, String p1, String p2, String p3, String p4) {
        sb.append(p1);
        sb.append(p2);
        sb.append(p3);
        sb.append(p4);
        return sb.toString();
    }

    /**
     * Throws if separator is missing or occurs before offset. "abc-def" with "-" and offset 0 appends
     * "abc".
     */
    public static String appendSubstringBefore(String text, String separator, int offset, StringBuilder sb) {
        sb.append(text.substring(offset, text.indexOf(separator)));
        return sb.toString();
    }

    /**
     * alignment goes to Paragraph.setAlignment, so it takes iText's Element alignment constants.
     */
    public static void addParagraphToCell(String text, Font font, int alignment, PdfPCell cell) {
        Paragraph par = new Paragraph(text, font);
        par.setAlignment(alignment);
        cell.addElement(par);
    }

    /**
     * The border width and top padding apply to the whole cell, not just to the added paragraph.
     */
    public static void addBorderedParagraph(String text, Font font, PdfPCell cell, float borderWidth, float paddingTop) {
        cell.addElement(new Paragraph(text, font));
        cell.setBorderWidth(borderWidth);
        cell.setPaddingTop(paddingTop);
    }

    /**
     * Wraps key and lista in a new filters.FilterGroup and appends it to listaclientepath.
     */
    public static void addPairToList(String key, java.util.List lista, java.util.List listaclientepath) {
        listaclientepath.add(new filters.FilterGroup(key, lista));
    }

    /**
     * Only builds the intent, with usuario stored under the key extra; starting the activity is
     * left to the caller.
     */
    public static Intent createUserIntent(androidx.appcompat.app.AppCompatActivity activity, Class<?> cls, String extra, UsuarioModel usuario) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(extra, usuario);
        return intent;
    }

    /**
     * The tag is sb plus suffix, so sb keeps the appended text afterwards.
     */
    public static void showDialogWithText(StringBuilder sb, String suffix, FilterListDialogFragment dialogFragment, FragmentManager manager) {
        sb.append(suffix);
        String tag = sb.toString();
        dialogFragment.show(manager, tag);
    }

    /**
     * Integer.toHexString gives lowercase hex with no sign, so -1 appends "ffffffff" before
     * suffix.
     */
    public static void appendHex(int value, StringBuffer sb, String suffix) {
        sb.append(Integer.toHexString(value));
        sb.append(suffix);
    }

    /**
     * startFromEnd is added to the length, so zero or a negative number is expected; "abcdef" with
     * -2 and offset 0 gives "abcd".
     */
    public static String substringFromEnd(String text, int startFromEnd, int offset) {
        return text.substring(offset, text.length() + startFromEnd);
    }

    /** Shows the current-account option only to users allowed to see it. */
    public static void setMenuItemVisible(UsuarioModel usuario, MenuItem opcion) {
        opcion.setVisible(usuario.getPermisos().isPermisoClienteCtaCte());
    }

    /**
     * sbSize only sets the builder's starting capacity, and the text grows past it as needed; a
     * negative size throws NegativeArraySizeException.
     */
    public static String concatStrings(int sbSize, String a0, String a1, String a2) {
        return new StringBuilder(sbSize).append(a0).append(a1).append(a2).toString();
    }

    public static void launchUnavailable(int id, int width, Class c) {
        throw null;
    }

    public static void failUnavailable(Object id) {
        throw null;
    }
}
