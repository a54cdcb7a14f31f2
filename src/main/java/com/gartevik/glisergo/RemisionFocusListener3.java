/*
 * When the watched view gains focus, moves focus to the wizard's dto4Input and selects all its
 * text; losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class RemisionFocusListener3 implements View.OnFocusChangeListener {

    public final Wizard_order_3_det_remision remisionWizard;

    public RemisionFocusListener3(Wizard_order_3_det_remision remisionWizard) {
        this.remisionWizard = remisionWizard;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            remisionWizard.dto4Input.requestFocus();
            remisionWizard.dto4Input.selectAll();
        }
    }
}
