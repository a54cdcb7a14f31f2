/*
 * Dialog click listener that ignores both arguments and does nothing at all.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogClickListenerC implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
