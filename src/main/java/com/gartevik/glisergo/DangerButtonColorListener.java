/*
 * Paints the neutral button's text red once the dialog is shown, using the AlertDialog captured at
 * construction, because an AlertDialog's buttons are only available after it has been shown.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

public final class DangerButtonColorListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public DangerButtonColorListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
