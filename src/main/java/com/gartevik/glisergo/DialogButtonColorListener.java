package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.internal.view.SupportMenu;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
   public final AlertDialog dialog;

   public DialogButtonColorListener(AlertDialog alertDialog) {
      this.dialog = alertDialog;
   }

   /**
    * Dialog buttons exist only once the dialog is shown. -2 is BUTTON_NEGATIVE, and CATEGORY_MASK
    * (0xFFFF0000) is opaque red.
    */
   @Override
   public void onShow(DialogInterface dialogInterface) {
      this.dialog.getButton(-2).setTextColor(SupportMenu.CATEGORY_MASK);
   }
}
