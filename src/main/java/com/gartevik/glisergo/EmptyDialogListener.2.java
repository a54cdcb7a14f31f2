/*
 * Dialog click handler with an empty body; every click is ignored here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogListener implements DialogInterface.OnClickListener {
    public EmptyDialogListener() {
    }

    public void onClick(DialogInterface dialog, int whichButton) { }
}
