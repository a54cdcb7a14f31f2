package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * EncuestaActivity's send dialog: on show, the negative button ("GUARDAR") is painted red.
 */
public final class ShowRedNegativeButtonListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public ShowRedNegativeButtonListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
    }
}
