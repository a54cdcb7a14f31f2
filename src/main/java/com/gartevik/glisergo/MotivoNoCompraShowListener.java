/*
 * Once the dialog is shown, replaces its positive button's click handling. The new handler
 * re-enables and resets the owner's nextButton, then dismisses the dialog itself. A listener set
 * directly on the button bypasses the AlertDialog's automatic dismissal, and getButton returns the
 * button only after the dialog is shown.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class MotivoNoCompraShowListener implements DialogInterface.OnShowListener {
   public final AlertDialog dialog;
   public final MotivoNoCompraRegistro owner;

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MotivoNoCompraShowListener listener = MotivoNoCompraShowListener.this;
            listener.owner.nextButton.setEnabled(true);
            listener.owner.nextButton.setClickable(true);
            listener.owner.nextButton.reset();
            listener.dialog.dismiss();
         }
      });
   }

   public MotivoNoCompraShowListener(MotivoNoCompraRegistro registro, AlertDialog dialog) {
      this.owner = registro;
      this.dialog = dialog;
   }
}
