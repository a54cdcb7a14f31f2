/*
 * Sets up the discount dialog's positive button once the dialog is shown. It also carries the
 * state that the button's handlers need: the wizard activity, the quantity field, the five
 * discount texts the dialog opened with and the discount limit.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DescuentoDialogShowListener implements DialogInterface.OnShowListener {
  public final Wizard_order_2_pro_p1_devolucion wizard;
  public final EditText input;
  /**
   * These opening discount texts are compared by the save listener with the current fields, to
   * decide whether the user must confirm the new values.
   */
  public final String oldDesc1;
  public final String oldDesc2;
  public final String oldDesc3;
  public final String oldDesc4;
  public final String oldDesc5;
  public final int rowIndex;
  public final double limite;

  public DescuentoDialogShowListener(
      Wizard_order_2_pro_p1_devolucion wizard,
      EditText input,
      String oldDesc1,
      String oldDesc2,
      String oldDesc3,
      String oldDesc4,
      String oldDesc5,
      double limite) {
    this.wizard = wizard;
    this.input = input;
    this.oldDesc1 = oldDesc1;
    this.oldDesc2 = oldDesc2;
    this.oldDesc3 = oldDesc3;
    this.oldDesc4 = oldDesc4;
    this.oldDesc5 = oldDesc5;
    // The constructor takes no row argument, so every save made through this dialog passes -1 as
    // the row index.
    this.rowIndex = -1;
    this.limite = limite;
  }

  /**
   * This must run after the dialog is shown, because AlertDialog.getButton returns the button only
   * once the dialog has been shown.
   */
  @Override
  public void onShow(DialogInterface dialogInterface) {
    // Replaces the default positive button handling so the dialog stays open on invalid input
    wizard
        .alertDialog
        .getButton(DialogInterface.BUTTON_POSITIVE)
        .setOnClickListener(new DescuentoSaveClickListener(this));
  }
}
