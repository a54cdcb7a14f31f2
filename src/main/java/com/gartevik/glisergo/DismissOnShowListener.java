package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class DismissOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DismissOnShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button buttonOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Buttons exist only after show, so the positive click is handed to DismissDialogClickListener
        // with 0 at that point.
        buttonOK.setOnClickListener(new DismissDialogClickListener(dialog, 0));
    }
}
