/*
 * Empty dialog button listener; a click on a button it is attached to runs no code here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener33 implements DialogInterface.OnClickListener {
    public NoOpDialogListener33() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
