/*
 * Dialog button handler with an empty body, so clicking its button only lets the dialog close by
 * its default behavior.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissDialogListener3 implements DialogInterface.OnClickListener {

    public DismissDialogListener3() { }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
