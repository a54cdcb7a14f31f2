package com.gartevik.glisergo;

import android.view.View;

/**
 * When the watched view gains focus, focus moves to dtoField1 with all its text selected.
 */
public final class FieldFocusListener2 implements View.OnFocusChangeListener {
    public final Wizard_order_2_pro_p1_devolucion devolucionWizard;

    public FieldFocusListener2(final Wizard_order_2_pro_p1_devolucion devolucionWizard) {
        this.devolucionWizard = devolucionWizard;
    }

    @Override
    public final void onFocusChange(final View view, final boolean gotFocus) {
        if (gotFocus) {
            devolucionWizard.dtoField1.requestFocus();
            devolucionWizard.dtoField1.selectAll();
        }
    }
}
