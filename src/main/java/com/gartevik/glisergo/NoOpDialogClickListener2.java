/*
 * Dialog button listener whose onClick is empty, so the button adds no action of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
