package com.gartevik.glisergo;

import android.view.View;

/**
 * Handles the confirm button of the confirmation dialog by resubmitting the receipt, then closing
 * that dialog.
 */
public final class ConfirmButtonClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener showListener;

    @Override
    public final void onClick(View v) {
        ConfirmDialogShowListener listener = showListener;
        // A receipt counts as an edit only when an original exists and its number is non-empty.
        boolean esEdicion = listener.receiver.activity.reciboOriginal != null &&
                !listener.receiver.activity.reciboOriginal.nroRecibo.equals("");

        listener.receiver.activity.enviarOGuardarRecibo(esEdicion ? "Editar" : "Enviar", 1, false);
        listener.dialog.dismiss();
    }

    public ConfirmButtonClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }
}
