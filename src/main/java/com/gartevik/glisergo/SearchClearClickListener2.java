package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Back arrow of the return screen (Wizard_order_2_pro_p1_devolucion): an open search is closed,
 * its filter "1" dropped and the products reloaded; with no search open the screen closes.
 */
public final class SearchClearClickListener2 implements View.OnClickListener {
    public final Wizard_order_2_pro_p1_devolucion wizard;

    public SearchClearClickListener2(Wizard_order_2_pro_p1_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View v) {
        SearchView open = wizard.searchView != null && !wizard.searchView.isIconified() ? wizard.searchView
                : wizard.searchCodeView != null && !wizard.searchCodeView.isIconified() ? wizard.searchCodeView : null;
        if (open == null) {
            wizard.finish();
            return;
        }
        // The close listener must not reload a second time.
        wizard.ignoreClose = true;
        open.clearFocus();
        open.setIconified(true);
        open.setIconified(true);
        Wizard_order_2_pro_p1_devolucion.activeFilters.remove("1");
        Wizard_order_2_pro_p1_devolucion.searchText = "";
        wizard.loadTask = wizard.new ProductLoadTask(wizard);
        wizard.loadTask.execute(new Integer[]{1});
    }
}
