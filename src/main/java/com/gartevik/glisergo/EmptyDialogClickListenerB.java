/*
 * Dialog click handler whose body is empty, so pressing the button triggers nothing here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogClickListenerB implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
   }
}
