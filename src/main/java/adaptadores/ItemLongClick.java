/*
 * On a long press of a whole row, opens the same options dialog as the options button, using the
 * position captured at bind. It returns false, so the long press is reported as not consumed.
 */
package adaptadores;

import android.app.Activity;
import android.view.View;

import viewholders.DetailCardHolder;

public final class ItemLongClick implements View.OnLongClickListener {

    public final ActivityListAdapter adapter;
    public final DetailCardHolder holder;
    public final int position;

    public ItemLongClick(final int position, final ActivityListAdapter adapter, final DetailCardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        Activity activity = (Activity) holder.itemView.getContext();
        ActivityListAdapter.showOptionsDialog(adapter, activity, adapter.items.get(position));
        return false;
    }
}
