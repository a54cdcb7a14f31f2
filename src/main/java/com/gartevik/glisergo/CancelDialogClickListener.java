/*
 * Handles the "No" button of the discount confirmation dialog. It closes that dialog and calls
 * setAdjustResizeMode on the wizard reached through the confirm-button listener, so the new
 * discounts are not applied.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmButtonClickListener confirmButton;

    public CancelDialogClickListener(ConfirmButtonClickListener confirmButton) {
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        confirmButton.listener.wizard.setAdjustResizeMode();
    }
}
