/*
 * Dialog click listener with an empty body, so the click adds nothing beyond the dialog's own
 * handling.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener8 implements DialogInterface.OnClickListener {
    public NoOpDialogListener8() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
