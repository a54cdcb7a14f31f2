/*
 * Wires the buttons of an AlertDialog once it is shown. The positive button gets a
 * PreviewOpenListener for the pedido, and the negative button a MultiActionClickListener with the
 * intent and action 0. getButton returns the buttons only after the dialog is shown, which is why
 * this runs in onShow. Replacing their view click listeners also replaces the dialog's own closing
 * handler, and both new listeners receive the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class PedidoPreviewShowListener implements DialogInterface.OnShowListener {

    public final PedidoPreview.PedidoPreviewReceiver receiver;
    public final AlertDialog dialog;
    public final String pedido;
    public final Intent intent;
    public PedidoPreviewShowListener(PedidoPreview.PedidoPreviewReceiver receiver, AlertDialog dialog, String pedido, Intent intent) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.pedido = pedido;
        this.intent = intent;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final PedidoPreview.PedidoPreviewReceiver previewReceiver = receiver;
        View positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        View negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(new PreviewOpenListener(previewReceiver, pedido, dialog));
        negativeButton.setOnClickListener(new MultiActionClickListener(previewReceiver, dialog, intent, 0));
    }
}
