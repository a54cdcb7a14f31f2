/*
 * Dialog click listener whose onClick does nothing with either argument given.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogListenerC implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        // No-op.
    }
}
