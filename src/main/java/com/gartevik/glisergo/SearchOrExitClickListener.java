/*
 * Click handler that either leaves the receipts preview screen or closes its search. If there is
 * no search view, or it is already collapsed, the activity finishes. Otherwise the click only
 * closes the search and clears the search results.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class SearchOrExitClickListener implements View.OnClickListener {
    public final ComprobantesPreviews previews;

    public SearchOrExitClickListener(ComprobantesPreviews comprobantesPreviews) {
        this.previews = comprobantesPreviews;
    }

    @Override
    public void onClick(View view) {
        if (this.previews.searchView == null || this.previews.searchView.isIconified()) {
            this.previews.finish();
            return;
        }
        // busquedaCerrada is set before the search view is collapsed. With a non-empty query,
        // SearchView's first setIconified(true) clears the text and the second collapses it.
        this.previews.busquedaCerrada = true;
        this.previews.searchView.clearFocus();
        this.previews.searchView.setIconified(true);
        this.previews.searchView.setIconified(true);
        this.previews.clearSearch();
    }
}
