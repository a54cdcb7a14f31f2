/*
 * Button handler that cancels its dialog and then calls resetSoftInput on the
 * Wizard_order_3_det_remision screen it was created with.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class RemisionCancelListener2 implements DialogInterface.OnClickListener {
   public final Wizard_order_3_det_remision remision;

   public RemisionCancelListener2(Wizard_order_3_det_remision wizard_order_3_det_remision) {
      this.remision = wizard_order_3_det_remision;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int i) {
      dialogInterface.cancel();
      this.remision.resetSoftInput();
   }
}
