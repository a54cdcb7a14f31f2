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

/**
 * Static one-step helpers. Several both change the StringBuilder they are given and return its
 * contents, so the caller's builder keeps what was appended.
 */
public final class StringViewUtils {

    /**
     * Both strings are appended to sb, so the view shows everything sb has built so far, not only
     * the new text.
     */
    public static void appendToView(StringBuilder sb, String str, String text, TextView textView) {
        sb.append(str);
        sb.append(text);
        textView.setText(sb.toString());
    }

    public static void putFloatArray(float[] floatArr, PdfDictionary pdfDictionary, PdfName pdfName) {
        pdfDictionary.put(pdfName, new PdfArray(floatArr));
    }

    public static boolean textEquals(TextView textView, String str) {
        return textView.getText().toString().equals(str);
    }

    /**
     * Throws StringIndexOutOfBoundsException unless 0 <= index < str.length(). The left side is
     * always one character, so a longer or empty str2 never matches.
     */
    public static boolean charEquals(String str, int index, String str2) {
        return String.valueOf(str.charAt(index)).equals(str2);
    }

    public static Object parseJson(Class cls, String str) {
        return new com.google.gson.Gson().fromJson(str, cls);
    }

    /**
     * capacity only sizes the initial buffer. For example, ("Page ", 3) gives "Page 3".
     */
    public static String buildString(int capacity, String str, int value) {
        return new StringBuilder(capacity).append(str).append(value).toString();
    }

    public static String appendRoundedAmount(Context context, double amount, StringBuilder sb) {
        sb.append(HelperApp.formatAmount(context, amount));
        return sb.toString();
    }

    public static String concatWithFragment(String str, Fragment fragment, String str2) {
        // The fragment is appended through its toString().
        return new StringBuilder(str).append(fragment).append(str2).toString();
    }

    public static String concat(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concat3(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    public static String appendFormattedArgs(String str, Object[] objArr, StringBuilder sb) {
        sb.append(String.format(str, objArr));
        return sb.toString();
    }

    public static String appendBoth(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendClientName(ClienteModel clienteModel, StringBuilder sb) {
        sb.append(clienteModel.getName());
        return sb.toString();
    }

    public static String appendUserCode(UsuarioModel usuarioModel, StringBuilder sb, String str) {
        sb.append(usuarioModel.getIdUsuario());
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder buildWithInt(String str, int value, String str2) {
        return new StringBuilder(str).append(value).append(str2);
    }

    public static StringBuilder newBuilderPair(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder buildTriple(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    /**
     * The tag is a boxed Integer, so getTag() must be cast to Integer. The returned list is always
     * new and empty and has nothing to do with the button.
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

    public static ArrayList singletonList(String str) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(str);
        return arrayList;
    }

    public static void putPdfNumber(int value, PdfDictionary pdfDictionary, PdfName pdfName) {
        pdfDictionary.put(pdfName, new PdfNumber(value));
    }

    /**
     * Menu.findItem returns null for an id that is not in the menu, and setVisible then throws.
     * Both ids must be present.
     */
    public static void setMenuItemsVisible(Menu menu, int firstId, boolean firstVisible, int secondId, boolean secondVisible) {
        menu.findItem(firstId).setVisible(firstVisible);
        menu.findItem(secondId).setVisible(secondVisible);
    }

    /**
     * findViewById returns null for an id that is not under view, and setVisibility then throws.
     */
    public static void setViewsVisibility(View view, int firstId, int firstVisibility, int secondId, int secondVisibility) {
        view.findViewById(firstId).setVisibility(firstVisibility);
        view.findViewById(secondId).setVisibility(secondVisibility);
    }

    public static void copyText(TextView textView, TextView textView2) {
        textView2.setText(textView.getText().toString());
    }

    public static void appendClassName(Class cls, StringBuilder sb, String str) {
        sb.append(cls.getName());
        sb.append(str);
    }

    /**
     * The exception text is appended to sb before logging, so sb keeps it afterwards. str is the
     * log tag.
     */
    public static void logError(Exception exc, StringBuilder sb, String str) {
        sb.append(exc.toString());
        Log.e(str, sb.toString());
    }

    public static void setHintConcat(String str, String str2, TextInputLayout textInputLayout) {
        textInputLayout.setHint(str + str2);
    }

    public static void setConcatText(String str, String str2, String str3, TextView textView) {
        textView.setText(new StringBuilder(str).append(str2).append(str3).toString());
    }

    /**
     * Example: subtractAll(100, 10, 20, 5) returns 65.
     */
    public static double subtractAll(double value, double first, double second, double third) {
        return value - first - second - third;
    }

    /**
     * The product is formed in int, so it can overflow before the division. Division truncates
     * toward zero. Example: (7, 3, 2, 1) gives 21 / 2 + 1 = 11.
     */
    public static int computeScaled(int value, int multiplier, int divisor, int offset) {
        return ((value * multiplier) / divisor) + offset;
    }
}
