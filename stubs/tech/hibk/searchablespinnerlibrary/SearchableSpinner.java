// Stand-in for SearchableSpinner (tech.hibk.searchablespinnerlibrary, served by no public registry
// the build reaches): a plain Spinner over SearchableItems, without the search dialog.
package tech.hibk.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies items given to setItems into an ArrayAdapter's list; getSelectedItem maps the selected
 * position back to that copy, else null.
 */
public class SearchableSpinner extends Spinner {
    private List<SearchableItem> items = new ArrayList<>();

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<SearchableItem> getItems() {
        return items;
    }

    public void setItems(List<SearchableItem> items) {
        this.items = new ArrayList<>(items);
        ArrayAdapter<SearchableItem> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, this.items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    @Override
    public SearchableItem getSelectedItem() {
        int position = getSelectedItemPosition();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
