/*
 * Handles the confirm button of the confirmation dialog. It locks the wizard's next button and
 * calls g() on it, resends the remito as a non-draft with the server's comment, then closes the
 * dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConfirmButtonClickListener implements View.OnClickListener {
    public final ConfirmDialogOnShowListener owner;

    public ConfirmButtonClickListener(ConfirmDialogOnShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Wizard_order_4_fin_remision wizard = owner.receiver.wizard;
        // The button is locked before the resend so a second tap cannot start another send while
        // this one runs.
        wizard.nextButton.setEnabled(false);
        wizard.nextButton.setClickable(false);
        wizard.nextButton.g();
        wizard.sendRemision(owner.comment, false);
        owner.alertDialog.dismiss();
    }
}
