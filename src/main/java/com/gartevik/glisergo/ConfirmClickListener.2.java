/*
 * Confirm-button handler paired with CancelClickListener. It disables the wizard's send button and
 * calls g() on it. It then resends through finalizeComodato with res 1 and the comment the show
 * listener holds, and finally closes the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener showListener;
    public void onClick(View v) {
        ConfirmDialogShowListener showListener = this.showListener;
        showListener.receiver.wizard.btnNext.setEnabled(false);
        showListener.receiver.wizard.btnNext.setClickable(false);
        showListener.receiver.wizard.btnNext.g();
        showListener.receiver.wizard.finalizeComodato(showListener.comment, 1, false);
        showListener.dialog.dismiss();
    }

    public ConfirmClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }
}
