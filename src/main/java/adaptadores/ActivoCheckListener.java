/*
 * Writes a row checkbox's state back into the adapter's JSON items, storing "activo" as 1 when
 * checked and 0 when not, for the item at the position held in the view's tag.
 */
package adaptadores;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.json.JSONException;

public final class ActivoCheckListener implements View.OnClickListener {
    public final JsonItemsAdapter adapter;
    public ActivoCheckListener(JsonItemsAdapter adapter) { this.adapter = adapter; }

    @Override
    public final void onClick(View v) {
        CompoundButton chk = (CheckBox)v;
        // The tag holds the row position, set in JsonItemsAdapter.onBindViewHolder.
        int pos = (Integer)v.getTag();
        try {
            this.adapter.items.get(pos).put("activo", chk.isChecked() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
