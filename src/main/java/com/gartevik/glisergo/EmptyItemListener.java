/*
 * Implements RecyclerTouchListener.ClickListener with empty bodies, so item clicks, long clicks
 * and flings on the expense list do nothing.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class EmptyItemListener implements RecyclerTouchListener.ClickListener {
    @Override
    public final void onItemClick(View view, int i) {
    }

    @Override
    public final void onItemLongClick(View view, int i) {
    }

    @Override
    public final void onItemFling() {
    }
}
