/*
 * Closes the returns wizard activity when its dialog reports a click, whatever the button index.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class FinishDevolucionClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion wizard;

    public FinishDevolucionClickListener(Wizard_order_2_pro_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.wizard.finish();
    }
}
