/*
 * Hides the receipt screen's floating action menu button while the list scrolls and shows it again
 * when scrolling stops. The expanded menu is closed on every scroll callback.
 */
package com.gartevik.glisergo;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Updates the action menu of ClienteGeneracionReciboActivity while the list scrolls.
 */
public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    public final ClienteGeneracionReciboActivity activity;

    public RecyclerScrollListener(ClienteGeneracionReciboActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.actionMenu.showMenuButton(true);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // && binds tighter than ||, so the button hides on any positive dy, or on a negative dy
        // only while the menu is shown. A dy of 0 does not hide it, and dx is ignored.
        if (dy > 0 || dy < 0 && activity.actionMenu.isShown()) {
            activity.actionMenu.hideMenuButton(true);
        }
        activity.actionMenu.close(true);
    }
}
