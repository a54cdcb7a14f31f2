/*
 * Offers name suggestions for an autocomplete field by filtering a copy of the starting items with
 * a case-insensitive substring match, then replacing the adapter's contents with the matches. The
 * widget reaches the filter through getFilter, which always returns the same instance. getView
 * then draws each current item as a row showing its name. When a suggestion is picked, its name is
 * the text put back in the field.
 */
package adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.List;

import modelos.ItemAutoCompleteTextView;

public final class AutoCompleteItemAdapter extends ArrayAdapter<ItemAutoCompleteTextView> {
    public final Context context;
    public final List<ItemAutoCompleteTextView> items;
    public final ArrayList<ItemAutoCompleteTextView> allItems;
    public final ArrayList<ItemAutoCompleteTextView> filteredItems;
    public final Filter suggestionFilter = (new Filter() {
        // Picking a suggestion writes the item's name into the text field rather than the object's
        // toString.
        public CharSequence convertResultToString(Object resultValue) {
            return ((ItemAutoCompleteTextView) resultValue).name;
        }

        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A fresh list is built on each run and is handed out
                // as results.values.
                ArrayList<ItemAutoCompleteTextView> filteredItems = new ArrayList<>();

                for (ItemAutoCompleteTextView item : allItems) {
                    // Both sides are lower-cased, so any position matches: typing "ANA" keeps
                    // "Mariana".
                    if (item.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredItems;
                results.count = filteredItems.size();
                return results;
            } else {
                // A null constraint yields empty results with count 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches the displayed list is left as it was rather than emptied.
            if (results.count > 0) {
                // clear() and add() change the list handed to the superclass, which is also
                // this.items, so getView reads the filtered rows.
                clear();

                for (ItemAutoCompleteTextView item : (List<ItemAutoCompleteTextView>) results.values) {
                    add(item);
                    notifyDataSetChanged();
                }
            }
        }
    });

    public AutoCompleteItemAdapter(AppCompatActivity context, ArrayList<ItemAutoCompleteTextView> items) {
        // The layout and text id given here serve only the default row view; getView below
        // inflates its own layout.
        super(context, R.layout.crear_notificacion_push_act, R.id.lbl_name, items);

        this.context = (Context) context;
        this.items = items;
        // A separate copy is kept so each filter run starts from every original item, even after
        // clear() has emptied the shown list.
        this.allItems = new ArrayList(items);
        this.filteredItems = new ArrayList();
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService("layout_inflater");
            v = vi.inflate(R.layout.autocomplete_item, parent, false);
        }

        // Rows read this.items, the list that publishResults refills, so positions follow the
        // current matches.
        ItemAutoCompleteTextView item = this.items.get(position);
        if (item != null) {
            TextView lblName = (TextView) v.findViewById(R.id.lbl_name);
            if (lblName != null) {
                lblName.setText(item.name);
            }
        }

        return v;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return this.suggestionFilter;
    }
}
