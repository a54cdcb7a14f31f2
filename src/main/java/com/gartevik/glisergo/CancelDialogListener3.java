/*
 * Dialog button handler that cancels its dialog, whichever button index triggered it.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogListener3 implements DialogInterface.OnClickListener {

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
