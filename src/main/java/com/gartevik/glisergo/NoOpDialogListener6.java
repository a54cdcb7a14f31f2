package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Empty dialog click listener; the button's effect is just the dialog's own default behavior.
 */
public final class NoOpDialogListener6 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
