/*
 * Each string of the copied item list becomes a row with a checkbox, and the box's state comes
 * from whether the shared selected list contains that string. Every bind gives the box a new
 * CheckBoxClickListener4 built from this adapter and the holder.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import dialogs.FilterListDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of FilterListDialogFragment: one checkbox a value, checked when the value is in selected.
 * items is the visible (searched) list; selected is kept by reference and swapped by "check all".
 */
public final class CheckableListAdapter3 extends RecyclerView.Adapter<CheckableListAdapter3.CheckViewHolder> {

    public final FilterListDialogFragment owner;
    public final ArrayList items;
    public List<String> selected;

    public final class CheckViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final CheckBox checkBox;

        public CheckViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvName);
            checkBox = view.findViewById(R.id.chkSelected);
        }
    }

    public CheckableListAdapter3(FilterListDialogFragment owner, List<String> items, List<String> selected) {
        this.owner = owner;
        // The copy means later changes to the caller's list do not show here; a new adapter is
        // needed.
        this.items = new ArrayList<>(items);
        this.selected = selected;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int position) {
        String item = (String) items.get(position);
        holder.title.setText(item);
        // contains compares with equals, so duplicate values in items show the same checked state.
        holder.checkBox.setChecked(selected.contains(item));
        // A new listener on every bind replaces the one left from the holder's earlier position.
        holder.checkBox.setOnClickListener(new CheckBoxClickListener4(this, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
