package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

/**
 * Tap handler that calls HelperApp.hideKeyboard on the wizard, then opens the field's suggestion list.
 */
public final class OrderDropDownListener implements View.OnClickListener {

    public final AutoCompleteTextView dropDownView;
    public final Wizard_order_3_det wizard;

    public OrderDropDownListener(Wizard_order_3_det wizard, AutoCompleteTextView dropDownView) {
        this.wizard = wizard;
        this.dropDownView = dropDownView;
    }

    @Override
    public void onClick(View v) {
        HelperApp.hideKeyboard(wizard);
        dropDownView.showDropDown();
    }
}
