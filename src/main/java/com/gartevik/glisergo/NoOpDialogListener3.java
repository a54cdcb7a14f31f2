/*
 * An empty dialog button handler with an explicit no-argument constructor, so pressing the button
 * runs nothing here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener3 implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }

    public NoOpDialogListener3() {
    }
}
