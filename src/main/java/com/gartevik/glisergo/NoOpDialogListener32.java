package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty body; clicking only triggers the dialog's default handling.
 */
public final class NoOpDialogListener32 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
