/*
 * Turns the neutral button of the dialog it is given red each time that dialog is shown. The
 * listener must be attached before show, since the button exists only then.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class NeutralButtonColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public NeutralButtonColorListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
