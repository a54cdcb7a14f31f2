/*
 * Dialog button handler whose onClick is empty, so a click does only what the dialog itself does.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
