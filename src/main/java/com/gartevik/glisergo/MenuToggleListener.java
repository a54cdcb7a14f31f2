/*
 * Keeps the PickingPreparaciones toolbar and floating menu in step. Opening the menu in search
 * mode syncs the remove-last button with clear-last. Closing the menu restores the toolbar and
 * hides the menu. Closing the search view clears the search unless preventReload is set.
 */
package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionMenu;

public final class MenuToggleListener implements FloatingActionMenu.OnMenuToggleListener, SearchView.OnCloseListener {

    public final PickingPreparaciones preparaciones;

    public MenuToggleListener(final PickingPreparaciones pickingPreparaciones) {
        this.preparaciones = pickingPreparaciones;
    }

    @Override
    public final void onMenuToggle(final boolean b) {
        if (b) {
            if (this.preparaciones.searchMode) {
                // Only GONE hides the remove button. INVISIBLE or VISIBLE on clearLastText both
                // make it visible.
                if (this.preparaciones.clearLastText.getVisibility() == View.GONE) {
                	this.preparaciones.removeLastButton.setVisibility(View.GONE);
                }
                else {
                	this.preparaciones.removeLastButton.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
        	// When the menu closes, the toolbar items come back and the whole action menu is
        	// hidden, not only collapsed.
        	this.preparaciones.setToolbarItemsVisible(true);
            this.preparaciones.actionMenu.setVisibility(View.GONE);
        }
	}

    @Override
    public final boolean onClose() {
    	// Drops the search and reloads from the database unless preventReload is set.
    	if (!this.preparaciones.preventReload) {
        	this.preparaciones.clearSearch();
        }
        // Returning false lets SearchView do its own close handling after this.
        return false;
    }
}
