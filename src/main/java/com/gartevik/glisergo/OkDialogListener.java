/*
 * Dialog button listener with an empty handler, so pressing the button only dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class OkDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
