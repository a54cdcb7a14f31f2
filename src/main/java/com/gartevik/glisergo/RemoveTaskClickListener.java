package com.gartevik.glisergo;

import android.view.View;

/**
 * Click listener for the remove button in TareasActivity FormItemsAdapter rows.
 * Removes the item at the position shown in the row's id view and refreshes the adapter.
 */
public final class RemoveTaskClickListener implements View.OnClickListener {

    public final TareasActivity.FormItemsAdapter adapter;
    public final TareasActivity.ItemViewHolder holder;

    public RemoveTaskClickListener(TareasActivity.FormItemsAdapter adapter, TareasActivity.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The id view's text is used as a list index, so it must be a whole number within the list
        // size, or parsing or removal throws.
        adapter.items.remove(Integer.parseInt(holder.idView.getText().toString()));
        // All rows are rebound, so ids shown in later rows move to match their new positions.
        adapter.notifyDataSetChanged();
    }
}
