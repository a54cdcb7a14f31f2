/*
 * Handles the cancel button of the confirmation dialog. It closes the dialog, then deletes the
 * pending record named by the broadcast's "idinterno", "tipo" and "enabled" extras.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.AppDatabase;

public final class CancelButtonClickListener implements View.OnClickListener {
    public final ConfirmDialogOnShowListener owner;

    public CancelButtonClickListener(ConfirmDialogOnShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Wizard_order_4_fin_remision wizard = owner.receiver.wizard;
        owner.alertDialog.dismiss();
        AppDatabase db = AppDatabase.getInstance(wizard);
        db.deletePending(owner.intent.getStringExtra("idinterno"), "", owner.intent.getStringExtra("tipo"), owner.intent.getStringExtra("enabled"), true);
    }
}
