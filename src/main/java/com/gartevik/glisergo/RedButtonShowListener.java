/*
 * Colors the dialog's neutral button red. This is done in onShow because getButton only returns
 * the button once the dialog is shown.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class RedButtonShowListener implements DialogInterface.OnShowListener {
   public final AlertDialog dialog;

   public RedButtonShowListener(AlertDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
   }
}
