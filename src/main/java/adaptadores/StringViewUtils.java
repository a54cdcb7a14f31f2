/*
 * Static helpers that build strings, set text, tags, hints and visibility on views, add entries to
 * PDF dictionaries and parse JSON with Gson. Helpers that take a StringBuilder append to it in
 * place. Those that return a String return the builder's whole content, including anything it held
 * before the call. The others start a new builder each time.
 */
package adaptadores;

import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.UsuarioModel;

public final class StringViewUtils {

    /**
     * The view shows the builder's whole content, not just prefix and text, and sb keeps both
     * appended.
     */
    public static void appendToView(StringBuilder sb, String prefix, String text, TextView textView) {
        sb.append(prefix);
        sb.append(text);
        textView.setText(sb.toString());
    }

    public static void putFloatArray(float[] floatArr, PdfDictionary pdfDictionary, PdfName pdfName) {
        pdfDictionary.put(pdfName, new PdfArray(floatArr));
    }

    public static boolean textEquals(TextView textView, String expected) {
        return textView.getText().toString().equals(expected);
    }

    /**
     * Throws StringIndexOutOfBoundsException unless 0 <= index < text.length(). The left side is
     * always one character, so a longer or empty expected never matches.
     */
    public static boolean charEquals(String text, int index, String expected) {
        return String.valueOf(text.charAt(index)).equals(expected);
    }

    /**
     * A new Gson is made on each call; the result is typed Object, so the caller must cast it to
     * the cls type.
     */
    public static Object parseJson(Class cls, String json) {
        return new com.google.gson.Gson().fromJson(json, cls);
    }

    /**
     * capacity only sizes the builder's first buffer; the result is prefix followed by the decimal
     * digits of value.
     */
    public static String buildString(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    /**
     * Appends whatever HelperApp.formatAmount returns for this amount.
     */
    public static String appendRoundedAmount(Context context, double amount, StringBuilder sb) {
        sb.append(HelperApp.formatAmount(context, amount));
        return sb.toString();
    }

    /**
     * The fragment goes through String.valueOf, so its toString text is used, or "null" for a null
     * fragment.
     */
    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concat(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String concat3(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * String.format uses the default locale, so numbers in the result follow that locale's format.
     */
    public static String appendFormattedArgs(String format, Object[] args, StringBuilder sb) {
        sb.append(String.format(format, args));
        return sb.toString();
    }

    public static String appendBoth(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String appendClientName(ClienteModel clienteModel, StringBuilder sb) {
        sb.append(clienteModel.getName());
        return sb.toString();
    }

    public static String appendUserCode(UsuarioModel usuarioModel, StringBuilder sb, String suffix) {
        sb.append(usuarioModel.getIdUsuario());
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder buildWithInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder buildTriple(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * The tag is stored as a boxed Integer; the returned list is new, empty and unrelated to the
     * button.
     */
    public static ArrayList setButtonTag(int tag, FloatingActionButton floatingActionButton) {
        floatingActionButton.setTag(Integer.valueOf(tag));
        return new ArrayList();
    }

    /** Tags the button and returns a new list with the values (changing it leaves values alone). */
    public static ArrayList setButtonTag(int tag, FloatingActionButton floatingActionButton, java.util.List values) {
        floatingActionButton.setTag(Integer.valueOf(tag));
        return new ArrayList(values);
    }

    /**
     * Unlike Collections.singletonList, this returns a mutable ArrayList.
     */
    public static ArrayList singletonList(String item) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(item);
        return arrayList;
    }

    public static void putPdfNumber(int value, PdfDictionary pdfDictionary, PdfName pdfName) {
        pdfDictionary.put(pdfName, new PdfNumber(value));
    }

    /**
     * Both ids must exist in menu, because findItem returns null for an absent id and the call
     * then fails.
     */
    public static void setMenuItemsVisible(Menu menu, int firstId, boolean firstVisible, int secondId, boolean secondVisible) {
        menu.findItem(firstId).setVisible(firstVisible);
        menu.findItem(secondId).setVisible(secondVisible);
    }

    /**
     * findViewById searches view and its descendants; both ids must be found there.
     */
    public static void setViewsVisibility(View view, int firstId, int firstVisibility, int secondId, int secondVisibility) {
        view.findViewById(firstId).setVisibility(firstVisibility);
        view.findViewById(secondId).setVisibility(secondVisibility);
    }

    /**
     * Only the plain string is copied, so any spans in source are dropped.
     */
    public static void copyText(TextView source, TextView target) {
        target.setText(source.getText().toString());
    }

    /**
     * Class.getName gives the binary name, such as Outer$Inner for a nested class.
     */
    public static void appendClassName(Class cls, StringBuilder sb, String suffix) {
        sb.append(cls.getName());
        sb.append(suffix);
    }

    /**
     * The exception text is appended to sb before logging, so sb keeps it afterwards. tag is the
     * log tag.
     */
    public static void logError(Exception exc, StringBuilder sb, String tag) {
        sb.append(exc.toString());
        Log.e(tag, sb.toString());
    }

    public static void setHintConcat(String first, String second, TextInputLayout textInputLayout) {
        textInputLayout.setHint(first + second);
    }

    public static void setConcatText(String first, String second, String third, TextView textView) {
        textView.setText(new StringBuilder(first).append(second).append(third).toString());
    }

    public static double subtractAll(double value, double first, double second, double third) {
        return value - first - second - third;
    }

    /**
     * The product is computed in int, so it wraps on overflow before the division, and the
     * division truncates toward zero: 10, 3, 4, 1 give 30 / 4 + 1 = 8.
     */
    public static int computeScaled(int value, int multiplier, int divisor, int offset) {
        return ((value * multiplier) / divisor) + offset;
    }
}
