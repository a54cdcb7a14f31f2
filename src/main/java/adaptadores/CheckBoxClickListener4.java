/*
 * Keeps an adapter's selected collection in step with one row's checkbox. A click adds or removes
 * the row's title text, then clears the owning dialog's all-checked flag and unticks its check-all
 * box.
 */
package adaptadores;

import android.view.View;
import android.widget.CheckBox;

import dialogs.FilterListDialogFragment;

public final class CheckBoxClickListener4 implements View.OnClickListener {
    public final CheckableListAdapter3 adapter;
    public final CheckableListAdapter3.CheckViewHolder holder;

    @Override
    public final void onClick(final View view) {
        // CheckBox toggles itself before calling the listener, so true means the box was just
        // ticked.
        final boolean checked = ((CheckBox)view).isChecked();
        final CheckableListAdapter3.CheckViewHolder holder = this.holder;
        final CheckableListAdapter3 adapter = this.adapter;
        if (checked) {
            adapter.selected.add(holder.title.getText().toString());
        }
        else {
            adapter.selected.remove(holder.title.getText().toString());
        }
        final FilterListDialogFragment owner = adapter.owner;
        // Any single change means the set is no longer known to be complete, so check-all is reset
        // even when the box was ticked.
        owner.allChecked = false;
        owner.check_all.setChecked(false);
    }

    public CheckBoxClickListener4(final CheckableListAdapter3 adapter, final CheckableListAdapter3.CheckViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
