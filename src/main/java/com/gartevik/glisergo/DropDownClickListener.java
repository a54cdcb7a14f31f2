/*
 * Click handler for the AMClienteWanderActivity form that hides the soft keyboard and opens an
 * autocomplete list, choosing the list by the index given at construction.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class DropDownClickListener implements View.OnClickListener {
    public final int index;
    public final AMClienteWanderActivity activity;

    public DropDownClickListener(AMClienteWanderActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Index 0 opens provincia; every other value, not just 1, opens tipoNegocio.
        switch (index) {
            case 0: {
                AMClienteWanderActivity context = activity;
                HelperApp.hideKeyboard(context);
                context.provincia.showDropDown();
                break;
            }
            default: {
                AMClienteWanderActivity context = activity;
                HelperApp.hideKeyboard(context);
                context.tipoNegocio.showDropDown();
                break;
            }
        }
    }
}
