/*
 * Static helpers that bundle short, fixed sequences of calls on string builders, strings, lists,
 * maps, views, PDF cells and an SQLite database, plus arithmetic one-liners. No helper keeps state
 * between calls. An instance serves as a Volley error listener that only logs.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import modelos.Currency;

public final class SqlAppender implements Response.ErrorListener {
    /**
     * Appends to whatever the builder already holds, so the label is its prior text, then the list
     * size, then the suffix.
     */
    public static void setCountText(ArrayList list, StringBuilder builder, String suffix, TextView view) {
        builder.append(list.size());
        builder.append(suffix);
        view.setText(builder.toString());
    }

    /**
     * Compares the text from start up to the first occurrence of end, so "AB-CD" with "-" and 0
     * yields "AB". If end is absent, indexOf gives -1 and substring throws.
     */
    public static boolean substringEquals(String s, String end, int start, String expected) {
        return expected.equals(s.substring(start, s.indexOf(end)));
    }

    public static int lengthPlus(String s, int i) {
        // String.valueOf turns null into "null", so a null string counts as length 4.
        return String.valueOf(s).length() + i;
    }

    public static LinearLayoutManager fixedSizeLayout(RecyclerView view, boolean fixedSize, Context context) {
        view.setHasFixedSize(fixedSize);
        return new LinearLayoutManager(context);
    }

    /**
     * The paragraph is built but not added to the table; only the cell is.
     */
    public static Paragraph addCellAndParagraph(PdfPTable table, PdfPCell cell, String text, Font font) {
        table.addCell(cell);
        return new Paragraph(text, font);
    }

    public static Object fromEnd(ArrayList list, int offset) {
        // Offset 1 returns the last element. An offset of 0, or one larger than the size, throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - offset);
    }

    /**
     * Returns null when the key is absent. A null key makes Hashtable throw NullPointerException.
     */
    public static Object appendCodeAndGet(Currency currency, StringBuilder builder, Hashtable hashtable, String key) {
        builder.append(currency.getCode());
        return hashtable.get(key);
    }

    public static String joinWithCapacity(int capacity, String s, int i, String s1, int i1) {
        return new StringBuilder(capacity).append(s).append(i).append(s1).append(i1).toString();
    }

    public static String appendInt(String s, int i) {
        return new StringBuilder(s).append(i).toString();
    }

    public static String cut(String s, int fromEnd, int start) {
        // Trims fromEnd characters from the tail and start characters from the head, so "abcdef"
        // with 2 and 1 gives "bcd".
        return s.substring(start, s.length() - fromEnd);
    }

    public static String wrapInt(String prefix, int i, String suffix) {
        return new StringBuilder(prefix).append(i).append(suffix).toString();
    }

    public static String joinFive(String s, String s1, String s2, int i, String s3) {
        return new StringBuilder(s).append(s1).append(s2).append(i).append(s3).toString();
    }

    /**
     * Mutates the given builder, so callers reusing it see the appended text.
     */
    public static String appendUpper(String s, StringBuilder builder, String suffix) {
        builder.append(s.toUpperCase());
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendReplaced(StringBuilder builder, String prefix, String s, String regex, String replacement) {
        builder.append(prefix);
        builder.append(s.replaceAll(regex, replacement));
        return builder.toString();
    }

    public static StringBuilder builderOf(int capacity, String s, String s1, String s2, String s3) {
        return new StringBuilder(capacity).append(s).append(s1).append(s2).append(s3);
    }

    public static ArrayList newList() {
        new ArrayList<>();
        return new ArrayList<>();
    }

    /**
     * The returned list is a new list holding the same elements, so adding to or removing from
     * either list leaves the other unchanged.
     */
    public static ArrayList tagAndCopy(int tag, FloatingActionButton button, List list) {
        button.setTag(Integer.valueOf(tag));
        return new ArrayList<>(list);
    }

    /**
     * The chars are boxed to Character values, and a repeated key keeps the last value put.
     */
    public static void putFour(char c, HashMap map, String s, char c1, String s1, char c2, String s2, char c3, String s3) {
        map.put(s, c);
        map.put(s1, c1);
        map.put(s2, c2);
        map.put(s3, c3);
    }

    /**
     * Statements run in order, and if one throws, the ones after it are not executed.
     */
    public static void execFour(SQLiteDatabase database, String s, String s1, String s2, String s3) {
        database.execSQL(s);
        database.execSQL(s1);
        database.execSQL(s2);
        database.execSQL(s3);
    }

    public static void setVisibilities(EditText text, int visibility, View view, int viewId, int viewVisibility) {
        text.setVisibility(visibility);
        view.findViewById(viewId).setVisibility(viewVisibility);
    }

    /**
     * Top padding is left unchanged.
     */
    public static void setPaddings(PdfPCell cell, float right, float bottom, float left) {
        cell.setPaddingRight(right);
        cell.setPaddingBottom(bottom);
        cell.setPaddingLeft(left);
    }

    public static void setLabel(StringBuilder builder, String s, FloatingActionButton button) {
        builder.append(s);
        button.setLabelText(builder.toString());
    }

    public static void appendFour(StringBuilder builder, String s, String s1, String s2, String s3) {
        builder.append(s);
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error is filed under the tag "LOG_VOLLEY".
        android.util.Log.d("LOG_VOLLEY", volleyError.toString());
    }

    /**
     * Computes d3 minus d * d1 / d2, so 10, 2, 4, 100 gives 100 - 5 = 95. A zero d2 yields
     * infinity or NaN rather than an exception.
     */
    public static double subtractRatio(double d, double d1, double d2, double d3) {
        return d3 - d * d1 / d2;
    }

    /**
     * For example, 10, 4, 5, 2 gives (5 - 2.5) * 2 = 5.
     */
    public static double scaledDifference(double d, double d1, double d2, double d3) {
        return (d2 - d / d1) * d3;
    }

    /**
     * For example, 5, 1, 2, 3 gives (5 - 1) * 2 + 3 = 11.
     */
    public static float offsetScale(float f, float f1, float f2, float f3) {
        return (f - f1) * f2 + f3;
    }

    public static void unsupported(Object o, int i, int i1, int i2) {
        throw null;
    }
}
