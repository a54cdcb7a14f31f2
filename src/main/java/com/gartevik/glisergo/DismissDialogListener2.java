/*
 * An empty dialog button handler, so a press runs no code of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
