/*
 * Shows a list of strings for a FilterDialog, one row per string with a checkbox. A row is ticked
 * when its string is in selectedItems, and taps go to a CheckBoxClickListener2 built from this
 * adapter and the row's holder. updateItems brings the shown list in line with a new one using
 * per-item insert, remove and move notifications instead of a full refresh. Empty strings stay in
 * the list, but their rows are hidden.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import dialogs.FilterDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CheckableListAdapter2 extends RecyclerView.Adapter<CheckableListAdapter2.CheckableViewHolder> {

    public final ArrayList items;

    public final boolean selectable;

    public final List<String> selectedItems;

    public final FilterDialog callback;


    public final class CheckableViewHolder extends RecyclerView.ViewHolder {

        public final TextView nombre;

        public final CheckBox checkBox;

        public CheckableViewHolder(View view) {
            super(view);

            nombre = view.findViewById(R.id.tvName);
            checkBox = view.findViewById(R.id.chkSelected);
        }
    }

    public CheckableListAdapter2(FilterDialog callback, ArrayList items,
                                 boolean selectable, List selectedItems) {
        this.callback = callback;
        // The incoming list is copied, so later updateItems edits leave the caller's list alone;
        // selectedItems is kept as given, so changes made to it elsewhere appear on the next bind.
        this.items = new ArrayList<>(items);
        this.selectable = selectable;
        this.selectedItems = selectedItems;
    }

    /**
     * Makes items match newItems in content and order, in three passes that each notify the exact
     * change. Removal runs backwards so unvisited indexes stay valid. Insertion adds a string only
     * while items holds fewer copies of it than newItems has up to that index. The final pass moves each
     * remaining item to its target index, working from the end.
     */
    public final void updateItems(List<String> newItems) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final String oldItem = (String) this.items.get(i);
            if (!newItems.contains(oldItem)) {
                this.items.remove(i);
                this.notifyItemRemoved(i);
            }
        }

        for (int i = 0, s = newItems.size(); i < s; i++) {
            final String newItem = newItems.get(i);
            if (Collections.frequency(this.items, newItem)
                    < Collections.frequency(newItems.subList(0, i + 1), newItem)) {
                this.items.add(i, newItem);
                this.notifyItemInserted(i);
            }
        }

        // Example: items [A,B,C] and newItems [C,A,D]. Removal drops B at 1, giving [A,C].
        // Insertion adds D at 2, giving [A,C,D]. This pass then moves A from 0 to 1, giving
        // [C,A,D].
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final int fromPosition = this.items.indexOf(newItems.get(toPosition));
            if (fromPosition >= 0 && fromPosition != toPosition) {
                final String item = (String) this.items.remove(fromPosition);
                this.items.add(toPosition, item);
                this.notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    @Override
    public void onBindViewHolder(CheckableViewHolder viewHolder, int position) {
        final String item = (String) items.get(position);

        // Empty entries collapse to GONE; because holders are recycled, the VISIBLE call below is
        // needed for rows that last showed an empty string.
        if (item.equals("")){
            viewHolder.itemView.setVisibility(View.GONE);
            return;
        }
        viewHolder.itemView.setVisibility(View.VISIBLE);

        viewHolder.nombre.setText((String) items.get(position));
        viewHolder.checkBox.setChecked(selectedItems.contains(items.get(position)));
        // A new listener is set on each bind, replacing the one left from the holder's previous
        // item.
        viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener2(this, viewHolder));
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = UiHelpers.inflateLayoutAttach(parent,R.layout.cardview_row, parent, false);
        return new CheckableViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
