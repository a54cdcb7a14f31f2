/*
 * Once the result-code-4 dialog is shown, this sets the handlers of its positive and negative
 * buttons to ConfirmClickListener and CancelClickListener2. Each handler holds this object to
 * reach the receiver's activity, the dialog, the server comment and the broadcast intent. The
 * wiring waits for onShow because getButton returns the buttons only after show(), and with
 * View-level listeners the handlers decide when the dialog closes.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

public final class ConfirmDialogShowListener3 implements DialogInterface.OnShowListener {
    public final EntregaResultReceiver receiver;
    public final AlertDialog dialog;
    public final String comentario;
    public final Intent intent;

    public ConfirmDialogShowListener3(EntregaResultReceiver receiver, AlertDialog dialog, String comentario, Intent intent) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.comentario = comentario;
        this.intent = intent;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        Button btn = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setOnClickListener(new ConfirmClickListener(this));
        btnNegative.setOnClickListener(new CancelClickListener2(this));
    }
}
