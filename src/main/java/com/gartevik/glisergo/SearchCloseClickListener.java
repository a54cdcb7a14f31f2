/*
 * Back-style click handler for the comodato query screen. It collapses whichever search view is
 * open, checking the text search before the code search, and finishes the screen only when neither
 * is open. Each click collapses at most one view.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class SearchCloseClickListener implements View.OnClickListener {
    public final ComodatoConsultar screen;

    public SearchCloseClickListener(ComodatoConsultar screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if ((screen.searchView != null) && (!screen.searchView.isIconified())) {
            // Set before collapsing so code reacting to the collapse can tell it comes from this
            // close.
            screen.searchClosing = true;
            screen.searchView.clearFocus();
            screen.searchView.setIconified(true);
            screen.searchView.setIconified(true);
            screen.clearSearch();
            return;
        }

        if ((screen.searchCodeView != null) && (!screen.searchCodeView.isIconified())) {
            screen.searchClosing = true;
            screen.searchCodeView.clearFocus();
            screen.searchCodeView.setIconified(true);
            screen.searchCodeView.setIconified(true);
            screen.clearSearch();
            return;
        }

        screen.finish();
    }
}
