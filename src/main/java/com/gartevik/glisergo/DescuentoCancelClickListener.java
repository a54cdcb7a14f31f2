package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Rejecting the changed discounts closes the discount dialog without saving. The scanner still
 * reopens when barcodeScanned is set.
 */
public final class DescuentoCancelClickListener implements DialogInterface.OnClickListener {
  public final DescuentoSaveClickListener saveListener;

  public DescuentoCancelClickListener(DescuentoSaveClickListener saveListener) {
    this.saveListener = saveListener;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    DescuentoSaveClickListener parent = saveListener;
    parent.dialogListener.wizard.alertDialog.dismiss();
    parent.dialogListener.wizard.hideKeyboard();
    Wizard_order_2_pro_p1_devolucion wizard = parent.dialogListener.wizard;
    if (wizard.barcodeScanned) {
      wizard.openBarcodeScanner();
    }
  }
}
