package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * View.OnClickListener for AMClienteWanderActivity that calls
 * HelperApp.hideKeyboard and then opens the dropdown of the
 * condicionImpositiva field (index 0) or the zona field (any other index).
 */
public final class AutocompleteDropdownClickListener implements View.OnClickListener {
    /**
     * Only 0 is special; every other value opens the zona dropdown.
     */
    public final int index;
    public final AMClienteWanderActivity activity;

    public AutocompleteDropdownClickListener(AMClienteWanderActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * hideKeyboard runs before showDropDown in both branches, so the order is the same whichever
     * field is chosen.
     */
    @Override
    public void onClick(View view) {
        int i = this.index;
        AMClienteWanderActivity amClienteWanderActivity = this.activity;
        switch (i) {
            case 0:
                HelperApp.hideKeyboard(amClienteWanderActivity);
                amClienteWanderActivity.condicionImpositiva.showDropDown();
                return;
            default:
                HelperApp.hideKeyboard(amClienteWanderActivity);
                amClienteWanderActivity.zona.showDropDown();
                return;
        }
    }
}
