/*
 * Dialog click handler with an empty body.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener5 implements DialogInterface.OnClickListener {
    public NoOpDialogListener5() {
    }

    public void onClick(DialogInterface dialog, int whichButton) { }
}
