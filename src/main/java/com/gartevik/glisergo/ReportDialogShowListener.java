/*
 * Wires up the retry prompt raised by PresupuestoResultReceiver once it is shown. The positive
 * button gets a ReportRetryClickListener, which confirms again with the saved comment. The
 * negative button gets a ResendClickListener, which deletes the pending record named in the
 * received intent. Both listeners read the receiver, dialog, comment and intent fields kept here.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class ReportDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Intent intent;
    public final String comment;
    public final PresupuestoResultReceiver receiver;

    public ReportDialogShowListener(PresupuestoResultReceiver receiver, AlertDialog dialog,
            String comment, Intent intent) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.comment = comment;
        this.intent = intent;
    }

    @Override
    public void onShow(DialogInterface d) {
        View positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positive.setOnClickListener(new ReportRetryClickListener(this));
        negative.setOnClickListener(new ResendClickListener(this));
    }
}
