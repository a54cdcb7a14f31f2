package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Colors the neutral button of the given dialog red once it is shown; getButton only returns the
 * button after the dialog has been created, hence the show listener.
 */
public final class NeutralButtonColorShowListener implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public NeutralButtonColorShowListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
