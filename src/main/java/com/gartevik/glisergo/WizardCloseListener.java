/*
 * Dialog button handler that reopens the order wizard's barcode scanner, whichever button index it
 * receives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class WizardCloseListener implements DialogInterface.OnClickListener {
  public final Wizard_order_2_pro wizard;

  public WizardCloseListener(Wizard_order_2_pro wizard) {
    this.wizard = wizard;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    wizard.openBarcodeScanner();
  }
}
