package adaptadores;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;
import com.github.clans.fab.FloatingActionButton;

import com.lowagie.text.pdf.ByteBuffer;
import com.lowagie.text.pdf.PdfName;

import java.util.ArrayList;
import java.util.List;

import filters.FilterGroup;
import modelos.ClienteModel;
import modelos.ProductMinModel;

/**
 * Static helpers that keep no state; each works only on the arguments it is given.
 */
public final class UiHelpers {
    public static boolean isTextEmpty(EditText t) {
        return t.getText().toString().isEmpty();
    }

    public static boolean textEquals(EditText t, String s) {
        return t.getText().toString().equals(s);
    }

    /** The text is no decimal number ("", ".", "-", letters). */
    public static boolean isNotDecimal(String text) {
        try {
            new java.math.BigDecimal(text);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** A price below zero or one that is no number. */
    public static boolean isNegativeOrUnparsable(String text) {
        try {
            return Double.parseDouble(text) < 0.0d;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Indexes s by the length of e, so s must be at least as long as e. With e of length 5 and
     * offset 1 this reads s.charAt(4); an offset of 0 or above e's length throws
     * StringIndexOutOfBoundsException.
     */
    public static char charFromEditableEnd(Editable e, int offset, String s) {
        return s.charAt(e.length() - offset);
    }

    /**
     * Offset counts from the end: for "abc", offset 1 gives 'c' and 3 gives 'a'; offset 0 throws.
     */
    public static char charFromStringEnd(String s, int offset) {
        return s.charAt(s.length() - offset);
    }

    public static int textLength(EditText t) {
        return t.getText().toString().length();
    }

    /**
     * The raw list receives the converted model; the returned int sum wraps on overflow.
     */
    public static int addProductAndSum(ProductMinModel model, ArrayList list, int sum, int value) {
        list.add(ProductMinModel.toProductModel(model));
        return sum + value;
    }

    /**
     * With a non-null root the inflated layout is attached and root itself is returned.
     */
    public static View inflateLayout(ViewGroup parent, int layoutRes, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutRes, root);
    }

    public static View inflateLayoutAttach(ViewGroup parent, int layoutRes, ViewGroup root, boolean attach) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutRes, root, attach);
    }

    /**
     * Copies a plain String, so any styling spans in src are dropped; returns null if viewId is
     * not inside container.
     */
    public static View copyTextAndFind(TextView src, TextView target, View container, int viewId) {
        target.setText(src.getText().toString());
        return container.findViewById(viewId);
    }

    public static ByteBuffer appendNameAndString(PdfName name, ByteBuffer buffer, String text) {
        return buffer.append(name.getBytes()).append(text);
    }

    /**
     * Unboxes d, so a null d throws NullPointerException.
     */
    public static Double addDoubles(Double d, double v) {
        return Double.valueOf(d.doubleValue() + v);
    }

    public static String concatLong(String prefix, long n) {
        return new StringBuilder(prefix).append(n).toString();
    }

    public static String concatUri(String prefix, android.net.Uri uri) {
        return new StringBuilder(prefix).append(uri).toString();
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatFour(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    /**
     * Mutates the caller's builder and returns all of its contents, not only the three pieces.
     */
    public static String appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    public static StringBuilder newBuilderWithInt(int n) {
        return new StringBuilder().append(n);
    }

    public static StringBuilder setTextReturnBuilder(TextView t, String s) {
        t.setText(s);
        return new StringBuilder();
    }

    public static StringBuilder newBuilderConcat(String prefix, String suffix) {
        return new StringBuilder(prefix).append(suffix);
    }

    public static void addRowWithParams(int width, int height, TableLayout table, TableRow row) {
        table.addView(row, new TableLayout.LayoutParams(width, height));
    }

    public static void putBooleanPref(android.content.SharedPreferences prefs, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void formatToView(String fmt, Object[] args, StringBuilder builder, TextView view) {
        // String.format uses the default locale, so decimal separators follow the device. The view
        // shows everything accumulated in builder, not only this piece.
        builder.append(String.format(fmt, args));
        view.setText(builder.toString());
    }

    public static void appendToView(StringBuilder builder, String text, TextView view) {
        builder.append(text);
        view.setText(builder.toString());
    }

    public static void addGroup(List<String> names, String name, String text, List values,
                         List<FilterGroup> groups) {
        // names and groups must grow together so equal indexes refer to the same group.
        names.add(name);
        groups.add(new FilterGroup(text, values));
    }

    public static double computeRemainder(double total, double step, double x, double y) {
        // Example: total 10, step 4, x 2, y 7 gives 7 - 2.5 * 2 = 2. A step of 0 yields infinity
        // or NaN rather than an exception.
        return y - (total / step) * x;
    }

    public static int computeLinear(int a, int b, int c, int d) {
        // Example: 3 * 4 + 5 + 6 = 23; the result wraps on int overflow.
        return a * b + c + d;
    }

    public static void appendClient(ClienteModel client, StringBuilder builder, String separator) {
        // Leaves a trailing separator after the code.
        builder.append(client.getIdentificador());
        builder.append(separator);
    }

    public static <T> ArrayList<T> newList() {
        return new ArrayList<>();
    }

    /** The element n places from the end: 1 is the last one. */
    public static Object getFromEnd(List list, int n) {
        return list.get(list.size() - n);
    }

    /** s without its last count characters, from start on: ("a,b,", 1, 0) gives "a,b". */
    public static String trimEnd(String s, int count, int start) {
        return s.substring(start, s.length() - count);
    }

    /**
     * Whether value is the part of compound between offset and the first separator: ("12", "_",
     * 0, "12_3") is true. compound must contain the separator.
     */
    public static boolean matchesPrefix(String value, String separator, int offset, String compound) {
        return value.equals(compound.substring(offset, compound.indexOf(separator)));
    }

    /**
     * Chains a discount onto a factor: (base - percent / hundred) * factor. With (10, 100, 1, 0.8)
     * the factor 0.8 becomes 0.72.
     */
    public static double chainDiscount(double percent, double hundred, double base, double factor) {
        return (base - percent / hundred) * factor;
    }

    /** Appends key and value, the value with every target replaced, e.g. "&" by "%26". */
    public static String appendReplacing(StringBuilder builder, String key, String value, String target, String replacement) {
        builder.append(key);
        builder.append(value.replace(target, replacement));
        return builder.toString();
    }

    /** Marks the filter button with the tag and returns a copy of the selection. */
    public static ArrayList tagButton(int tag, FloatingActionButton button, List<String> selection) {
        button.setTag(Integer.valueOf(tag));
        return new ArrayList<>(selection);
    }

    /** Sets the filter button's label to the builder's text plus label. */
    public static void setFilterLabel(StringBuilder builder, String label, FloatingActionButton button) {
        builder.append(label);
        button.setLabelText(builder.toString());
    }

    /** Sets the input's visibility and that of the view with that id in layout. */
    public static void setRowVisibility(EditText input, int inputVisibility, View layout, int viewId, int viewVisibility) {
        input.setVisibility(inputVisibility);
        layout.findViewById(viewId).setVisibility(viewVisibility);
    }

    /** A linear layout manager for the list, which is told whether its size is fixed. */
    public static LinearLayoutManager createLayoutManager(RecyclerView list, boolean hasFixedSize, int orientation) {
        list.setHasFixedSize(hasFixedSize);
        return new LinearLayoutManager(list.getContext(), orientation, false);
    }

    /** Adds the watcher to the field in place of the one that this method added before, so a rebound row runs one. */
    public static void replaceTextWatcher(EditText field, TextWatcher watcher) {
        Object previous = field.getTag(R.id.text_watcher);
        if (previous instanceof TextWatcher)
            field.removeTextChangedListener((TextWatcher) previous);
        field.addTextChangedListener(watcher);
        field.setTag(R.id.text_watcher, watcher);
    }

    /**
     * Draws a selectable card as its model stands, green and ticked or white, when it comes back
     * into view: the selection listeners reset only the cards on screen. The box's listener is off
     * while it is set.
     */
    public static void drawSelection(CardView card, CompoundButton box, boolean selected, CompoundButton.OnCheckedChangeListener listener) {
        card.setCardBackgroundColor(selected ? Color.parseColor("#CCFF90") : Color.WHITE);
        box.setOnCheckedChangeListener(null);
        box.setChecked(selected);
        box.setOnCheckedChangeListener(listener);
    }
}
