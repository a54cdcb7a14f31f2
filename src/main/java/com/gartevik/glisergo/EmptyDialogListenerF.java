/*
 * Dialog click listener that takes no action for any button clicked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogListenerF implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        // No-op.
    }
}
