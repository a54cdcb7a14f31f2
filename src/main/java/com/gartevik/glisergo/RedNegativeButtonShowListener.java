/*
 * Colors the dialog's neutral button text red when it is shown; getButton only has a button to
 * return once the dialog exists.
 */
package com.gartevik.glisergo;

import android.graphics.Color;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class RedNegativeButtonShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public RedNegativeButtonShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
