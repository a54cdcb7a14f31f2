/*
 * Negative-button handler for the result-code-4 confirmation dialog. It closes the dialog, deletes
 * the pending record keyed by the broadcast's idinterno, tipo and enabled extras, and lets the
 * activity save drafts again.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.AppDatabase;

public final class CancelClickListener2 implements View.OnClickListener {
    public final ConfirmDialogShowListener3 listener;

    public CancelClickListener2(ConfirmDialogShowListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.dialog.dismiss();
        AppDatabase.getInstance(listener.receiver.activity).deletePending(listener.intent.getStringExtra("idinterno"), "", listener.intent.getStringExtra("tipo"), listener.intent.getStringExtra("enabled"), true);
        listener.receiver.activity.puedeGuardar = true;
    }
}
