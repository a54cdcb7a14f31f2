/*
 * Dialog button listener that does nothing; the button click only dismisses the dialog as
 * AlertDialog does by default.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class IgnoreDialogListener implements DialogInterface.OnClickListener {

    @Override public final void onClick(DialogInterface dialogInterface, int id) { }
}
