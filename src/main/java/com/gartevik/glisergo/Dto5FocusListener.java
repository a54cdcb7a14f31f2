/*
 * Whenever the watched view gains focus, it moves focus to the screen's dto5Edit field and selects
 * all of its text, so typing replaces the old value.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class Dto5FocusListener implements View.OnFocusChangeListener {
   public final Wizard_order_3_det_comodato screen;

   public Dto5FocusListener(Wizard_order_3_det_comodato screen) {
      this.screen = screen;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
         this.screen.dto5Edit.requestFocus();
         this.screen.dto5Edit.selectAll();
      }
   }
}
