/*
 * Empty click handler: an AlertDialog button that uses it only closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
   }
}
