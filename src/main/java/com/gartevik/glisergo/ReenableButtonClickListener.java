/*
 * Makes the owner's btn_next clickable and enabled again when a dialog button using this listener
 * is pressed. Which button was pressed is not checked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ReenableButtonClickListener implements DialogInterface.OnClickListener {
   public final CrearNotificacionPush owner;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      CrearNotificacionPush owner = this.owner;
      owner.btn_next.setClickable(true);
      owner.btn_next.setEnabled(true);
   }

   public ReenableButtonClickListener(CrearNotificacionPush push) {
      this.owner = push;
   }
}
