/*
 * Dialog click listener with an empty body, for buttons that need no action of their own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ClosePlaceholderClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
