/*
 * Dialog button handler that finishes Wizard_order_2_pro_remision, whichever button it is attached
 * to.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

// Cierra Wizard_order_2_pro_remision.
public final class WizardRemisionCloseListener implements DialogInterface.OnClickListener {

    public final Wizard_order_2_pro_remision wizard;

    public WizardRemisionCloseListener(Wizard_order_2_pro_remision wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        wizard.finish();
    }
}
