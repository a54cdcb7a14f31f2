/*
 * Positive-button handler for MessageDialogShowListener's dialog. With finishActivity set it calls
 * finishAffinity on the activity; otherwise it re-enables draft saving and only closes the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final MessageDialogShowListener listener;

    public DismissClickListener(MessageDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener.finishActivity) {
            listener.receiver.activity.finishAffinity();

        } else {
            listener.receiver.activity.puedeGuardar = true;
            listener.dialog.dismiss();
        }
    }
}
