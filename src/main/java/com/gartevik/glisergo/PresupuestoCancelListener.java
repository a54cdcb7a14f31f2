package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener for Wizard_presupuesto_2_pro.
 * Cancels the dialog and calls configureSoftInput() on the screen.
 */
public final class PresupuestoCancelListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro screen;

    public PresupuestoCancelListener(Wizard_presupuesto_2_pro screen) {
        this.screen = screen;
    }

    /**
     * cancel() rather than dismiss(), so any OnCancelListener on the dialog runs too, before the
     * soft input is set up.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.screen.configureSoftInput();
    }
}
