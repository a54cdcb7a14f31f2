/*
 * Dialog button click listener whose onClick does nothing at all.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
   }
}
