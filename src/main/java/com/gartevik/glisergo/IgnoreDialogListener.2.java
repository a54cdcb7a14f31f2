/*
 * Dialog click handler that ignores every click.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class IgnoreDialogListener implements DialogInterface.OnClickListener {
    public IgnoreDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
