package com.gartevik.glisergo;

import android.view.View;

/**
 * Opens a spinner of the quote's last step from its label: 0 the delivery address, any other
 * value the sale condition.
 */
public final class FieldLabelClickListener implements View.OnClickListener {
    public final int index;
    public final Wizard_presupuesto_4_fin wizard;

    public FieldLabelClickListener(Wizard_presupuesto_4_fin wizard, int index) {
        this.wizard = wizard;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 0) {
            wizard.addressSpinner.performClick();
        } else {
            wizard.conditionSpinner.performClick();
        }
    }
}
