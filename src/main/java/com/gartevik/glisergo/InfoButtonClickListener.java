/*
 * Handles the only button of the information dialog. When finishApp is set it closes the wizard
 * together with the activities below it in its task; otherwise it only dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class InfoButtonClickListener implements View.OnClickListener {
    public final InfoDialogOnShowListener owner;

    public InfoButtonClickListener(InfoDialogOnShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.finishApp)
            owner.receiver.wizard.finishAffinity();
        else
            owner.alertDialog.dismiss();
    }
}
