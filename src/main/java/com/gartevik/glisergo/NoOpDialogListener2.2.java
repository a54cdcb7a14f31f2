/*
 * Dialog click listener with an empty onClick, so every press is ignored.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
