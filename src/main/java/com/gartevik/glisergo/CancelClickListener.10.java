/*
 * Handles the negative button of the confirm dialog by closing the dialog and removing the pending
 * entry that the dialog's intent identifies.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.AppDatabase;

public final class CancelClickListener implements View.OnClickListener {

    public final ConfirmDialogShowListener showListener;

    public CancelClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        showListener.dialog.dismiss();
        AppDatabase helper = AppDatabase.getInstance(showListener.receiver.wizard);
        // The pending entry is identified by the intent's idinterno, tipo and enabled extras, with
        // an empty second argument.
        helper.deletePending(showListener.intent.getStringExtra("idinterno"), "",
                showListener.intent.getStringExtra("tipo"),
                showListener.intent.getStringExtra("enabled"), true);
    }
}
