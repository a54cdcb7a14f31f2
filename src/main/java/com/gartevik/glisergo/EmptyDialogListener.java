/*
 * Dialog button listener with an empty body; pressing its button only closes the dialog through
 * AlertDialog's default dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener() { }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) { }
}
