/*
 * Handles the "No" answer of the bonus confirmation: it cancels the wizard's bonus entry dialog
 * and restores the wizard's resize mode.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class BonificacionCancelListener implements DialogInterface.OnClickListener {

    public final BonificacionSaveListener owner;
    public BonificacionCancelListener(BonificacionSaveListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.wizard.dialog.cancel();
        owner.owner.wizard.setAdjustResizeMode();
    }
}
