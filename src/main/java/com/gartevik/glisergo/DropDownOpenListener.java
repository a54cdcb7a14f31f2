/*
 * Click handler that hides the soft keyboard on the Wizard_presupuesto_3_det screen, then opens
 * the given AutoCompleteTextView's drop-down list directly instead of waiting for typed text.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class DropDownOpenListener implements View.OnClickListener {
    public final Wizard_presupuesto_3_det activity;
    public final AutoCompleteTextView dropDown;

    public DropDownOpenListener(Wizard_presupuesto_3_det activity, AutoCompleteTextView dropDown) {
        this.activity = activity;
        this.dropDown = dropDown;
    }

    @Override
    public final void onClick(View v) {
        HelperApp.hideKeyboard(activity);
        dropDown.showDropDown();
    }
}
