/*
 * Listener that, when the AlertDialog given to its constructor is shown, paints that dialog's
 * neutral button text red, ignoring the dialog onShow receives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener
{
    public final AlertDialog dialog;

    public ButtonColorOnShowListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
