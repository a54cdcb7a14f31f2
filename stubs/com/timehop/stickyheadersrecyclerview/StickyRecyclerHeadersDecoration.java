// Stand-in for timehop's sticky-headers-recyclerview (com.timehop.stickyheadersrecyclerview),
// served by no public registry: a list decoration that keeps the adapter and draws no headers
// (rendering stand-in), with the members the app calls.
package com.timehop.stickyheadersrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the headers built so far (after the adapter's data changed). */
    public void invalidateHeaders() {
    }
}
