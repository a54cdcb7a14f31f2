/*
 * Once its dialog is shown, this hands the positive button to a DismissClickListener that reads
 * this object's receiver, dialog and finishActivity flag. The listener is set in onShow because
 * the button exists only after show().
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class MessageDialogShowListener implements DialogInterface.OnShowListener {
    public final EntregaResultReceiver receiver;
    public final AlertDialog dialog;
    public final boolean finishActivity;

    public MessageDialogShowListener(EntregaResultReceiver receiver, AlertDialog dialog, boolean finishActivity) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new DismissClickListener(this));
    }
}
