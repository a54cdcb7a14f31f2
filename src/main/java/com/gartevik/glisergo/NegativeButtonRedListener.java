/*
 * On show, colours the neutral button of the stored AlertDialog red; the DialogInterface argument
 * is ignored.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class NegativeButtonRedListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public NegativeButtonRedListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns a button only after the dialog is shown, which is why the colour is
        // set here.
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
