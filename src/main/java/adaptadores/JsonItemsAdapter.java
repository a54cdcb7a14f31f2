/*
 * RecyclerView adapter over a list of JSONObjects that shows each item's "nombre" with an "activo"
 * checkbox. ActivoCheckListener writes checkbox changes back into the same objects, so items holds
 * the edited state. Objects with no keys are bound as hidden rows.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class JsonItemsAdapter extends RecyclerView.Adapter {
    public final ArrayList<JSONObject> items;

    public JsonItemsAdapter(ArrayList<JSONObject> data) {
        // Only the list is copied, so later changes to the caller's list are not seen. The
        // JSONObjects themselves are shared, so checkbox edits also show in the caller's objects.
        this.items = new ArrayList<>(data);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_row, parent, false);
        return new ItemViewHolder(layout);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final CheckBox checkBox;

        public ItemViewHolder(View view) {
            super(view);
            this.nameText = (TextView)view.findViewById(R.id.tvName);
            this.checkBox = (CheckBox)view.findViewById(R.id.chkSelected);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder)holder;
        // An object with no keys hides the row. The else branch sets VISIBLE again because a
        // recycled holder may have been hidden.
        if (this.items.get(position).length() == 0) {
            viewHolder.itemView.setVisibility(View.GONE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            try {
                viewHolder.nameText
                        .setText(this.items.get(position).getString("nombre"));
                viewHolder.checkBox
                        .setChecked(this.items.get(position).getInt("activo") == 1);
                // The position tag lets ActivoCheckListener find the item, and each bind sets a
                // new listener in place of the previous one.
                viewHolder.checkBox.setTag(position);
                viewHolder.checkBox.setOnClickListener(new ActivoCheckListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
