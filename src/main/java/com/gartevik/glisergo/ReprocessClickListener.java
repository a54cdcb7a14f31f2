/*
 * Cancel button of the result "4" dialog. It closes the dialog and deletes the pending order named
 * by the broadcast's "idinterno", "tipo" and "enabled" extras, without resending anything.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.AppDatabase;

public final class ReprocessClickListener implements View.OnClickListener {
    public final ButtonsDialogShowListener owner;

    @Override
    public final void onClick(View view) {
        ButtonsDialogShowListener l = owner;
        l.dialog.dismiss();
        AppDatabase.getInstance(l.receiver.wizard).deletePending(
                l.intent.getStringExtra("idinterno"), "",
                l.intent.getStringExtra("tipo"), l.intent.getStringExtra("enabled"), true);
    }

    public ReprocessClickListener(ButtonsDialogShowListener owner) {
        this.owner = owner;
    }
}
