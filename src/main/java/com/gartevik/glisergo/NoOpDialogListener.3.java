/*
 * Handles a dialog button with an empty body; the dialog still closes through the platform's
 * default button handling.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
