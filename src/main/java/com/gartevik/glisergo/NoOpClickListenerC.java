/*
 * Dialog button listener whose click handler ignores both the dialog and the pressed button.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
public final class NoOpClickListenerC implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
