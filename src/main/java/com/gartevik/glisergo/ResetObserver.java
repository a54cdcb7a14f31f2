/*
 * An adapter observer that makes the sticky-header decoration rebuild its headers on a full
 * onChanged notification; item-range notifications fall to the base class's empty handlers.
 */
package com.gartevik.glisergo;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

public final class ResetObserver extends RecyclerView.AdapterDataObserver {

    private final StickyRecyclerHeadersDecoration decoration;


    public ResetObserver(StickyRecyclerHeadersDecoration decoration) {
        this.decoration = decoration;
    }


    @Override
    public void onChanged() {
        decoration.invalidateHeaders();
    }
}
