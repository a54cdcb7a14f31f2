package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

/**
 * Opens the autocomplete suggestion list when the field is tapped, after HelperApp.hideKeyboard runs on
 * the activity.
 */
public final class ActivityDropDownListener implements View.OnClickListener {

    public final AutoCompleteTextView dropDownView;
    public final AMClientesActivity activity;

    public ActivityDropDownListener(AMClientesActivity activity, AutoCompleteTextView dropDownView) {
        this.activity = activity;
        this.dropDownView = dropDownView;
    }

    @Override
    public void onClick(View v) {
        HelperApp.hideKeyboard(activity);
        dropDownView.showDropDown();
    }
}
