/*
 * Declining the confirmation also cancels the bonus edit dialog, discarding the typed values, and
 * resets the soft keyboard through the wizard. The confirmation dialog itself closes through the
 * platform's default button handling.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ConfirmBonificacionNoListener implements DialogInterface.OnClickListener {
    public final BonificacionSaveClickListener saveClickListener;

    public ConfirmBonificacionNoListener(BonificacionSaveClickListener bonificacionSaveClickListener) {
        this.saveClickListener = bonificacionSaveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.saveClickListener.dialogListener.wizard.dialog.cancel();
        this.saveClickListener.dialogListener.wizard.resetSoftInput();
    }
}
