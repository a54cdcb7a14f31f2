/*
 * RecyclerView adapter showing a list of strings as radio-button rows. The row whose text equals
 * selectedValue is checked, and its button and position are recorded in selectedButton and
 * selectedPosition. Empty strings occupy a position but are hidden. syncItems brings the adapter's
 * own copy of the list into line with a new list using fine-grained remove, insert and move
 * notifications. Row and button clicks go to listener objects that capture the bound position.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.List;

public final class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    public final ArrayList<String> items;
    public final String selectedValue;
    /**
     * -1 means no row has been found matching selectedValue yet.
     */
    public int selectedPosition = -1;
    public RadioButton selectedButton;
    public final OptionHost host;

    public interface OptionHost {
    }

    /**
     * Works in three passes. First it removes missing items from the back, so earlier indices stay
     * valid; then it inserts new items at their target index; then it moves misplaced items from
     * the back. Example: [a,b,c] to [c,a,d]. Removing b gives [a,c]; inserting d at 2 gives
     * [a,c,d]; moving a from 0 to 1 gives [c,a,d].
     */
    public final void syncItems(List<String> list) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            String item = this.items.get(i);
            if (!list.contains(item)) {
                this.items.remove(i);
                notifyItemRemoved(i);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (!this.items.contains(item)) {
                this.items.add(i, item);
                notifyItemInserted(i);
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            int currentIndex = this.items.indexOf(list.get(i));
            if (currentIndex >= 0 && currentIndex != i) {
                this.items.add(i, this.items.remove(currentIndex));
                notifyItemMoved(currentIndex, i);
            }
        }
    }

    @Override
    public final void onBindViewHolder(OptionViewHolder optionViewHolder, int position) {
        OptionViewHolder holder = optionViewHolder;
        // Empty entries stay in the list and keep their positions, but their rows are collapsed.
        if (this.items.get(position).equals("")) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);
        holder.label.setText(this.items.get(position));

        // An empty selectedValue checks nothing. Otherwise the matching row is re-recorded as the
        // selection on every bind, and other rows are cleared because holders are recycled.
        if (!this.selectedValue.equals("") && this.items.get(position).equals(this.selectedValue)) {
            holder.radio.setChecked(true);
            this.selectedButton = holder.radio;
            this.selectedPosition = position;
        } else {
            holder.radio.setChecked(false);
        }
        holder.radio.setOnClickListener(new RadioCheckClickListener(this, position));
        holder.itemView.setOnClickListener(new RadioSelectListener(this, position));
    }

    public OptionAdapter(Context context, String selectedValue, ArrayList<String> items) {
        // The adapter keeps its own copy, so syncItems never changes the caller's list.
        this.items = new ArrayList<>(items);
        this.selectedValue = selectedValue;
        // The context must implement OptionHost, or construction throws ClassCastException.
        this.host = (OptionHost) context;
    }

    @Override
    public final OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_row2, parent, false);
        return new OptionViewHolder(view);
    }


    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final class OptionViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;
        public final RadioButton radio;

        public OptionViewHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.tvName);
            this.radio = view.findViewById(R.id.chkSelected);
        }
    }
}
