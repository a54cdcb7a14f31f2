/*
 * Dialog click handler with an empty body, so the click runs no action of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
   }
}
