/*
 * Once the preview dialog is shown, swaps the positive button's click handling for an
 * ExitOrDismissClickListener built with the dialog, receiver and finishAll.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class PedidoPreviewShowListener implements DialogInterface.OnShowListener {

    public final PedidoPreview.PedidoPreviewReceiver receiver;
    public final AlertDialog dialog;
    public final boolean finishAll;

    public PedidoPreviewShowListener(AlertDialog dialog, PedidoPreview.PedidoPreviewReceiver receiver, boolean finishAll) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.finishAll = finishAll;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. The listener is set after show because the button
        // exists only then, and it replaces the dialog's default handling.
        this.dialog.getButton(-1).setOnClickListener(new ExitOrDismissClickListener(this.dialog, this.receiver, this.finishAll));
    }
}
