package com.gartevik.glisergo;

import helper.AppDatabase;

import android.view.View;

/**
 * Closes the confirmation dialog without resubmitting or changing anything.
 */
public final class CancelButtonClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener showListener;

    public CancelButtonClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Set instead of showListener on the delivery note's resend dialog: cancel also deletes the
     * pending record named by the broadcast extras "idinterno", "tipo" and "enabled".
     */
    public ConfirmDialogOnShowListener owner;

    public CancelButtonClickListener(ConfirmDialogOnShowListener owner) {
        this.showListener = null;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner != null) {
            Wizard_order_4_fin_remision wizard = owner.receiver.wizard;
            owner.alertDialog.dismiss();
            AppDatabase db = AppDatabase.getInstance(wizard);
            db.deletePending(owner.intent.getStringExtra("idinterno"), "", owner.intent.getStringExtra("tipo"), owner.intent.getStringExtra("enabled"), true);
            return;
        }
        this.showListener.dialog.dismiss();
    }
}
