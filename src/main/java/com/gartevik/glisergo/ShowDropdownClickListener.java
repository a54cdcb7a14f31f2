/*
 * Click handler that hides the soft keyboard and then opens the dropdown list of the client form's
 * autocomplete field, so the full list shows without the keyboard over it.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class ShowDropdownClickListener implements View.OnClickListener {
    public final AMClientesActivity activity;
    public final AutoCompleteTextView autoCompleteText;

    public ShowDropdownClickListener(AMClientesActivity aMClientesActivity, AutoCompleteTextView autoCompleteTextView) {
        this.activity = aMClientesActivity;
        this.autoCompleteText = autoCompleteTextView;
    }

    @Override
    public void onClick(View view) {
        HelperApp.hideKeyboard(this.activity);
        this.autoCompleteText.showDropDown();
    }
}
