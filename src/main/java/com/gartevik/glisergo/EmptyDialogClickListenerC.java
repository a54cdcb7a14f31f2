/*
 * Click handler for a dialog button that does no work when called.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogClickListenerC implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
   }
}
