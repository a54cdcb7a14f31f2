/*
 * Dialog click handler with an empty body, for buttons that need no extra action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener6 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action needed.
    }
}
