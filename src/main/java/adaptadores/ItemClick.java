/*
 * Opens a row's options dialog when its options button is tapped. It reads the item from the
 * adapter at the position captured during binding, and casts the holder's context to an Activity,
 * so that context must be one.
 */
package adaptadores;

import android.app.Activity;
import android.view.View;

import viewholders.DetailCardHolder;

public final class ItemClick implements View.OnClickListener {

    public final ActivityListAdapter adapter;
    public final DetailCardHolder holder;
    public final int position;

    public ItemClick(final int position, final ActivityListAdapter adapter, final DetailCardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) holder.itemView.getContext();
        ActivityListAdapter.showOptionsDialog(adapter, activity, adapter.items.get(position));
    }

}
