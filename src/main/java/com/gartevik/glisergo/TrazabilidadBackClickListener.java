/*
 * Back button handler for the Trazabilidad screen. It collapses an expanded text search view
 * first, then an expanded code search view. Only when neither is expanded does it finish the
 * screen. A collapse clears the current search but keeps the screen open.
 */
package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class TrazabilidadBackClickListener implements View.OnClickListener {
    public final Trazabilidad activity;

    public TrazabilidadBackClickListener(Trazabilidad activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Trazabilidad activity2 = activity;
        SearchView searchView = activity2.searchViewText;
        if (searchView != null && !searchView.isIconified()) {
            // suppressSearchClose is raised before the view is collapsed, and clearSearch then
            // resets the search results explicitly.
            activity2.suppressSearchClose = true;
            activity2.searchViewText.clearFocus();
            activity2.searchViewText.setIconified(true);
            activity2.searchViewText.setIconified(true);
            activity2.clearSearch();
        } else if (activity2.searchViewCode != null && !activity2.searchViewCode.isIconified()) {
            activity2.suppressSearchClose = true;
            activity2.searchViewCode.clearFocus();
            activity2.searchViewCode.setIconified(true);
            activity2.searchViewCode.setIconified(true);
            activity2.clearSearch();
        } else {
            activity2.finish();
        }
    }
}
