package com.gartevik.glisergo;

import androidx.recyclerview.widget.RecyclerView;

import decorations.HeaderDecoration;

/**
 * Resets the header decoration on full data changes only. Item-range notifications do not reach
 * onChanged.
 */
public final class ResetObserver extends RecyclerView.AdapterDataObserver {

    private final HeaderDecoration decoration;


    public ResetObserver(HeaderDecoration decoration) {
        this.decoration = decoration;
    }


    @Override
    public void onChanged() {
        decoration.clear();
    }
}
