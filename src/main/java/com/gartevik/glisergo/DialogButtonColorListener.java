/*
 * Paints the negative button of the wrapped AlertDialog red. It acts on the show event, so it has
 * to be set as the dialog's show listener before show() is called.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.graphics.Color;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
   public final AlertDialog dialog;

   public DialogButtonColorListener(AlertDialog alertDialog) {
      this.dialog = alertDialog;
   }

   /**
    * Dialog buttons exist only once the dialog is shown.
    */
   @Override
   public void onShow(DialogInterface dialogInterface) {
      this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
   }
}
