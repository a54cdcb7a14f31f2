/*
 * Cancels the dialog whose button was pressed, ignoring which button it was.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
