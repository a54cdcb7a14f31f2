package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that performs no action when any button is pressed.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
