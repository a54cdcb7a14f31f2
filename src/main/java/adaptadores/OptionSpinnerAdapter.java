/*
 * Spinner adapter over key and label pairs. Rows show only the label, while callers look up the
 * key at a position or the position of a key. addEntries fills it from two parallel arrays.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public final class OptionSpinnerAdapter extends ArrayAdapter<OptionSpinnerAdapter.SpinnerOption> {

    /**
     * Class that contains the key and the label of an spinner option.
     */
    public final class SpinnerOption {

        public SpinnerOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public final String key;
        public final String label;
    }

    /**
     * Scans every entry and keeps the last match, so with duplicate keys the later position wins;
     * an absent key yields 0, the first entry. The spinner must hold an OptionSpinnerAdapter or
     * the cast throws.
     */
    public static int findPosition(Spinner spinner, String key) {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinner.getAdapter();
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (adapter.getKey(i).equals(key)) {
                position = i;
            }
        }
        return position;
    }

    public final String getKey(int position) {
        // -1 is the spinner's no-selection position and maps to an empty key instead of reaching
        // getItem.
        return position == -1 ? "" : getItem(position).key;
    }

    public final String getLabel(int position) {
        return getItem(position).label;
    }

    public final void addEntries(String[] keys, String[] labels) {
        // Lengths are checked first, so a mismatch adds nothing.
        if (keys.length != labels.length) {
            throw new RuntimeException("The length of keys and values is not in agreement.");
        }
        for (int i = 0; i < keys.length; i++) {
            add(new SpinnerOption(keys[i], labels[i]));
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base row keeps its layout and styling; only its text is replaced with the label.
        TextView row = (TextView) super.getDropDownView(position, convertView, parent);
        SpinnerOption option = getItem(position);
        row.setText(option.label);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        SpinnerOption option = getItem(position);
        row.setText(option.label);
        return row;
    }

    public OptionSpinnerAdapter(Context context) {
        // simple_spinner_item is a single TextView, which the casts in getView and getDropDownView
        // rely on.
        super(context, android.R.layout.simple_spinner_item);
    }
}
