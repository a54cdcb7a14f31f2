/*
 * Handles the positive button of the confirm dialog. It locks the wizard's next button, resends
 * the return with the dialog's comment as not pending, and then closes the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {

    public final ConfirmDialogShowListener showListener;

    public ConfirmClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        // Turning off both enabled and clickable keeps a second tap from starting another send
        // while this one runs.
        showListener.receiver.wizard.nextButton.setEnabled(false);
        showListener.receiver.wizard.nextButton.setClickable(false);
        showListener.receiver.wizard.nextButton.g();
        showListener.receiver.wizard.saveAndSend(showListener.comment, false);
        showListener.dialog.dismiss();
    }
}
