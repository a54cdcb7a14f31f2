package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing; only the dialog's default button handling runs.
 */
public final class NoOpDialogListener22 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
