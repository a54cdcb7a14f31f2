/*
 * Click handler that hides the soft keyboard for the given activity and then opens the drop-down
 * list of the stored AutoCompleteTextView.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class DropDownOpenClickListener implements View.OnClickListener {

    public final Wizard_presupuesto_3_det activity;
    public final AutoCompleteTextView view;

    public DropDownOpenClickListener(Wizard_presupuesto_3_det activity, AutoCompleteTextView view){

        this.activity=activity;
        this.view=view;

    }

    @Override
    public void onClick(View v) {
        HelperApp.hideKeyboard(activity);
        view.showDropDown();

    }
}
