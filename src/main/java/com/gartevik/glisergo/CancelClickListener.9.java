/*
 * Cancel-button handler for the dialog set up by ConfirmDialogShowListener. It dismisses that
 * dialog and deletes the pending record named by the "idinterno", "tipo" and "enabled" extras of
 * the intent that the show listener holds.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.AppDatabase;

public final class CancelClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener showListener;
    public void onClick(View v) {
        ConfirmDialogShowListener showListener = this.showListener;
        showListener.dialog.dismiss();
        AppDatabase db = AppDatabase.getInstance(showListener.receiver.wizard);
        db.deletePending(showListener.intent.getStringExtra("idinterno"), "", showListener.intent.getStringExtra("tipo"),
                showListener.intent.getStringExtra("enabled"), true);
    }

    public CancelClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }
}
