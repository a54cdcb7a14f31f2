/*
 * Click handler that first hides the keyboard through HelperApp using the given wizard screen,
 * then opens the AutoCompleteTextView's suggestion list without waiting for typed text.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class DropDownClickListener3 implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        HelperApp.hideKeyboard(this.wizard);
        this.input.showDropDown();
    }

    public DropDownClickListener3(Wizard_presupuesto_3_det wizard, AutoCompleteTextView input) {
        this.wizard = wizard;
        this.input = input;
    }

    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView input;
}
