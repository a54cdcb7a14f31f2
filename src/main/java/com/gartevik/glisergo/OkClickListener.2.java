/*
 * Empty dialog listener for validateForm's date warning OK button, which only dismisses the
 * dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int n) {}
}
