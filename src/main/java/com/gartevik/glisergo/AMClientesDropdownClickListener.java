/*
 * Click handler that opens an autocomplete field's suggestion list when tapped.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class AMClientesDropdownClickListener implements View.OnClickListener {
    public final AMClientesActivity activity;
    public final AutoCompleteTextView dropdown;

    public AMClientesDropdownClickListener(AMClientesActivity activity, AutoCompleteTextView dropdown) {
        this.activity = activity;
        this.dropdown = dropdown;
    }

    @Override
    public final void onClick(View view) {
        // The soft keyboard is hidden before the list opens, so it does not cover the suggestions.
        HelperApp.hideKeyboard(this.activity);
        this.dropdown.showDropDown();
    }
}
