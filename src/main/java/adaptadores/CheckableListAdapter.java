/*
 * Shows a list of strings as checkbox rows and records which of them start out checked. Each
 * string is either a plain name or a "key,value" pair. The key is tested against the checked list,
 * the value is shown, and a checked value is added once to selected. The item list is copied at
 * construction, but the checked list is kept by reference, so later changes to it show on the next
 * bind.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import dialogs.StringListDialog;

import java.util.ArrayList;
import java.util.List;

public final class CheckableListAdapter extends RecyclerView.Adapter {

    public final ArrayList items;
    public final ArrayList selected;
    public final List<String> checked;

    public final StringListDialog owner;

    public CheckableListAdapter(StringListDialog owner, List<String> lista, List<String> checked) {
        this.owner = owner;
        this.items = new ArrayList(lista);
        this.selected = new ArrayList();
        this.checked = checked;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_row,
                parent, false);
        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        RowHolder h = (RowHolder) holder;

        // An empty string still counts in getItemCount, but its row is hidden. Rows are recycled,
        // so the else branch must set VISIBLE again.
        if (((String) items.get(position)).equals("")) {
            h.itemView.setVisibility(View.GONE);
        } else {
            h.itemView.setVisibility(View.VISIBLE);
            String nombre = (String) items.get(position);
            // The tag holds the whole raw string, including the key part of a pair.
            h.checkBox.setTag(nombre);

            String key = "", value = nombre;
            if (nombre.contains(",")) {
                try {
                    // Example: "07,Norte" gives key "07" and value "Norte". For "07," split drops
                    // the trailing empty part, so reading index 1 throws after key is already set.
                    // The catch then leaves value as the full "07,".
                    key = nombre.split(",")[0];
                    value = nombre.split(",")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                key = nombre;
                value = nombre;
            }

            h.nameText.setText(value);
            if (checked.contains(key)) {
                h.checkBox.setChecked(true);
                if (!selected.contains(value)) {
                    selected.add(value);
                }
            } else {
                h.checkBox.setChecked(false);
            }

            // A new listener is attached on each bind and replaces the one from the holder's
            // earlier row.
            h.checkBox.setOnClickListener(new CheckBoxClickListener(this));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class RowHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;
        public final CheckBox checkBox;

        public RowHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvName);
            checkBox = (CheckBox) view.findViewById(R.id.chkSelected);
        }
    }
}
