/*
 * Shows a title card and then detail cards in a RecyclerView. Position 0 uses the big card layout
 * and shows only the title; every later position uses the small card layout and fills seven
 * label/value pairs from the row at that same index. The view type picks both the layout in
 * onCreateViewHolder and the binding branch in onBindViewHolder.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.List;

/** Two-view-type adapter: a title card at position 0 followed by detail cards. */
public final class DetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each row used by a detail card needs at least 14 strings, in alternating label/value order.
     * Row 0's contents are never read, because position 0 shows the title instead.
     */
    public final List<String[]> rows;
    public final String title;

    public DetailListAdapter(String title, List<String[]> rows) {
        this.title = title;
        this.rows = rows;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
        switch (viewType) {
            case 0:
                return new BigCardHolder(UiHelpers.inflateLayoutAttach(p, R.layout.fragment_item_card_big, p, false));
            case 1:
                return new SmallCardHolder(UiHelpers.inflateLayoutAttach(p, R.layout.fragment_item_card_small, p, false));
            default:
                // getItemViewType only returns 0 or 1, so this branch is not reached through this
                // adapter.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions index rows directly, with no offset for the title. Position 3 binds
        // rows.get(3).
        switch (getItemViewType(position)) {
            case 0:
                TextView t = holder.itemView.findViewById(R.id.title);
                t.setText(title);
                break;
            case 1:
                // Row 1: [label, value]
                TextView data1 = holder.itemView.findViewById(R.id.data);
                // Even indexes 0, 2, …, 12 hold labels and the odd index after each holds its
                // value. A row shorter than 14 entries throws here or further down.
                data1.setText(rows.get(position)[0]);
                TextView value1 = holder.itemView.findViewById(R.id.value);
                value1.setText(rows.get(position)[1]);

                // Row 2: [label, value]
                TextView data2 = holder.itemView.findViewById(R.id.data2);
                data2.setText(rows.get(position)[2]);
                TextView value2 = holder.itemView.findViewById(R.id.value2);
                value2.setText(rows.get(position)[3]);

                // Row 3: [label, value]
                TextView data3 = holder.itemView.findViewById(R.id.data3);
                data3.setText(rows.get(position)[4]);
                TextView value3 = holder.itemView.findViewById(R.id.value3);
                value3.setText(rows.get(position)[5]);

                // Row 4: [label, value]
                TextView data4 = holder.itemView.findViewById(R.id.data4);
                data4.setText(rows.get(position)[6]);
                TextView value4 = holder.itemView.findViewById(R.id.value4);
                value4.setText(rows.get(position)[7]);

                // Row 5: [label, value]
                TextView data5 = holder.itemView.findViewById(R.id.data5);
                data5.setText(rows.get(position)[8]);
                TextView value5 = holder.itemView.findViewById(R.id.value5);
                value5.setText(rows.get(position)[9]);

                // Row 6: [label, value]
                TextView data6 = holder.itemView.findViewById(R.id.data6);
                data6.setText(rows.get(position)[10]);
                TextView value6 = holder.itemView.findViewById(R.id.value6);
                value6.setText(rows.get(position)[11]);

                // Row 7: [label, value]
                TextView data7 = holder.itemView.findViewById(R.id.data7);
                data7.setText(rows.get(position)[12]);
                TextView value7 = holder.itemView.findViewById(R.id.value7);
                value7.setText(rows.get(position)[13]);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes row 0, which is the title's slot. Four rows give one title card and
        // three detail cards.
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the title type.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Neither holder caches views, so every bind looks each TextView up again with findViewById.
     */
    public static final class SmallCardHolder extends RecyclerView.ViewHolder {
        public SmallCardHolder(View v) {
            super(v);
        }
    }

    public static final class BigCardHolder extends RecyclerView.ViewHolder {
        public BigCardHolder(View v) {
            super(v);
        }
    }
}
