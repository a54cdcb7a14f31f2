/*
 * Empty dialog click handler, so the button press has no effect of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogClickListenerD implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
   }
}
