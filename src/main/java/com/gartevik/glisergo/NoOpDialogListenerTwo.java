/*
 * Empty dialog button handler, so the click has no effect beyond the dialog's own default
 * dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListenerTwo implements DialogInterface.OnClickListener {

    public NoOpDialogListenerTwo() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // no-op
    }
}
