/*
 * Keeps the adapter's selected names in step with a row's checkbox and then updates the shared
 * callback. In selectable mode the subrubros are refreshed from the new selection and the rubros
 * select-all box is cleared; otherwise only the subrubros select-all box is cleared.
 */
package adaptadores;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

public final class CheckBoxClickListener2 implements View.OnClickListener {
    public final CheckableListAdapter2 adapter;
    public final CheckableListAdapter2.CheckableViewHolder holder;

    public CheckBoxClickListener2(CheckableListAdapter2 checkableListAdapter, CheckableListAdapter2.CheckableViewHolder checkableViewHolder) {
        this.adapter = checkableListAdapter;
        this.holder = checkableViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The checkbox has already toggled when onClick runs, so isChecked tells whether this row
        // was just selected or deselected.
        if (((CheckBox) view).isChecked()) {
            this.adapter.selectedItems.add(this.holder.nombre.getText().toString());
        } else {
            this.adapter.selectedItems.remove(this.holder.nombre.getText().toString());
        }
        if (this.adapter.selectable) {
            CheckableListAdapter2 checkableListAdapter = this.adapter;
            checkableListAdapter.callback.refreshSubrubros(checkableListAdapter.selectedItems, new ArrayList());
        }
        // Any single change clears the matching select-all flag and its checkbox, since the
        // selection may no longer be complete.
        if (this.adapter.selectable) {
            this.adapter.callback.allRubrosChecked = false;
            this.adapter.callback.rubrosCheck.setChecked(false);
            return;
        }
        this.adapter.callback.allSubrubrosChecked = false;
        this.adapter.callback.subrubrosCheck.setChecked(false);
    }
}
