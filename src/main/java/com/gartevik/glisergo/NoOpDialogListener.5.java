/*
 * Dialog click handler with an empty body.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener() {
    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
