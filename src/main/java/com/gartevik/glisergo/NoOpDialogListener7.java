/*
 * Dialog button listener with an empty onClick, so a click triggers no work of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener7 implements DialogInterface.OnClickListener {
    public NoOpDialogListener7() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
