/*
 * A DialogInterface click listener with an empty body, for buttons that need no action of their
 * own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoopClickListener implements DialogInterface.OnClickListener {
    public NoopClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
