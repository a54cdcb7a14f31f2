/*
 * Dialog button handler whose only action is cancelling the dialog that was clicked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogClickListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
