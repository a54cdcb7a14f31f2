/*
 * Positive-button handler for the result-code-4 confirmation dialog. It locks the send button in
 * its loading state, resends the note online through guardarRemito with the server's comment as
 * com_server, and then closes the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener3 listener;

    public ConfirmClickListener(ConfirmDialogShowListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.receiver.activity.botonSiguiente.setEnabled(false);
        listener.receiver.activity.botonSiguiente.setClickable(false);
        listener.receiver.activity.botonSiguiente.startLoading();
        listener.receiver.activity.guardarRemito(listener.comentario, false);
        listener.dialog.dismiss();
    }
}
