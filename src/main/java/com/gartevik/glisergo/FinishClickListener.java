/*
 * Handles the single button of the informational result dialog. When the result ended the session,
 * it finishes the wizard and the activities below it in its task; otherwise it only closes the
 * dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishClickListener implements View.OnClickListener {
    public final FinishDialogShowListener owner;

    @Override
    public final void onClick(View view) {
        FinishDialogShowListener l = owner;
        if (l.finishActivity) {
            l.receiver.wizard.finishAffinity();
        } else {
            l.dialog.dismiss();
        }
    }

    public FinishClickListener(FinishDialogShowListener owner) {
        this.owner = owner;
    }
}
