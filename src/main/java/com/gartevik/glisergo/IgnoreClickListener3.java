/*
 * Does nothing on click, so the AlertDialog button it is attached to just closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class IgnoreClickListener3 implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
   }
}
