package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class PendingMessageShowListener implements DialogInterface.OnShowListener {
    public final ResponseReceiver receiver;
    public final AlertDialog dialog;
    public final boolean finishApp;

    public PendingMessageShowListener(ResponseReceiver r, AlertDialog d, boolean f) {
        this.receiver = r;
        this.dialog = d;
        this.finishApp = f;
    }

    /**
     * Runs on show because the positive button is null before then. Replacing its listener stops
     * the automatic dismiss.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button b = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new DialogButtonListener(this));
    }
}
