/*
 * Once the confirmation dialog is shown, its positive button is rewired so that a press runs the
 * exit listener with this receiver and save flag. The dialog's default handler for that button is
 * not used.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
    public final PresupuestoPreviewReceiver receiver;
    public final AlertDialog dialog;
    public final boolean mSave;

    public ConfirmDialogShowListener(AlertDialog dialog, PresupuestoPreviewReceiver receiver, boolean save) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.mSave = save;
    }

    @Override
    public final void onShow(DialogInterface dialog2) {
        // This runs in onShow because getButton returns the button only after the dialog has been
        // created and shown.
        Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new PresupuestoExitListener(this.dialog, this.receiver, this.mSave));
    }
}
