/*
 * Handles the discount dialog's positive button. It first validates the quantity. It saves at once
 * when the quantity is zero or when the five discount fields still hold their opening texts.
 * Otherwise it opens a yes/no dialog, and both of that dialog's listeners receive this instance to
 * reach the shared state. A save goes through the wizard's confirmProductQuantity, then the dialog
 * is dismissed, the keyboard hidden and the scanner reopened when barcodeScanned is set.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import helper.HelperApp;

public final class DescuentoSaveClickListener implements View.OnClickListener {
  public final DescuentoDialogShowListener dialogListener;

  public DescuentoSaveClickListener(DescuentoDialogShowListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  @Override
  public void onClick(View view) {
    DescuentoDialogShowListener parent = dialogListener;
    // An input without a value returns here, leaving the dialog open with no message.
    if (!HelperApp.hasValue(parent.input)) {
      return;
    }

    boolean hayError = false;
    // The quantity is stored on the wizard before it is validated, and the confirm and cancel
    // listeners later read it from there.
    parent.wizard.cantidad = parent.input.getText().toString();
    if (esCantidadInvalida(parent.wizard.cantidad)) {
      parent.input.setError("Debe ingresar una cantidad válida");
      parent.input.requestFocus();
      hayError = true;
    } else {
      try {
        // A zero quantity, such as "0" or "0.00", skips the discount comparison and saves with the
        // current field texts.
        if (Double.parseDouble(parent.wizard.cantidad) == 0.0) {
          parent.wizard.confirmProductQuantity(
              parent.rowIndex,
              parent.wizard.cantidad,
              parent.wizard.dtoField1.getText().toString(),
              parent.wizard.dtoField2.getText().toString(),
              parent.wizard.dtoField3.getText().toString(),
              parent.wizard.dtoField4.getText().toString(),
              parent.wizard.dtoField5.getText().toString());
          parent.wizard.alertDialog.dismiss();
          parent.wizard.hideKeyboard();
          if (parent.wizard.barcodeScanned) {
            parent.wizard.openBarcodeScanner();
          }
        } else if (parent.oldDesc1.equals(parent.wizard.dtoField1.getText().toString())
            && parent.oldDesc2.equals(parent.wizard.dtoField2.getText().toString())
            && parent.oldDesc3.equals(parent.wizard.dtoField3.getText().toString())
            && parent.oldDesc4.equals(parent.wizard.dtoField4.getText().toString())
            && parent.oldDesc5.equals(parent.wizard.dtoField5.getText().toString())) {
          // Unchanged discounts are saved from the stored opening texts, which are equal to the
          // current fields.
          parent.wizard.confirmProductQuantity(
              parent.rowIndex,
              parent.wizard.cantidad,
              parent.oldDesc1,
              parent.oldDesc2,
              parent.oldDesc3,
              parent.oldDesc4,
              parent.oldDesc5);
          parent.wizard.alertDialog.dismiss();
          parent.wizard.hideKeyboard();
          if (parent.wizard.barcodeScanned) {
            parent.wizard.openBarcodeScanner();
          }
        } else {
          // Discounts were changed: ask before applying them
          AlertDialog.Builder builder = new AlertDialog.Builder(parent.wizard);
          // Only this path goes through DescuentoConfirmClickListener and its limit check. The
          // zero-quantity and unchanged saves above never reach it.
          builder
              .setMessage("¿Confirma los nuevos descuentos establecidos?")
              .setPositiveButton("SI", new DescuentoConfirmClickListener(this))
              .setNegativeButton("No", new DescuentoCancelClickListener(this));
          AlertDialog confirmDialog = builder.create();
          confirmDialog.show();
        }
      } catch (Exception e) {
        // Any exception in the save paths is only logged. hayError stays false, so no toast is
        // shown.
        Log.e("Wizard2", "No se pudo convertir a entero");
      }
    }

    // Only an empty, non-numeric or negative quantity reaches this toast.
    if (hayError) {
      Toast.makeText(parent.wizard, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Empty, unparsable or negative text counts as invalid. For example, "-1" and "abc" return true,
   * while "0" returns false and is then saved as a zero quantity.
   */
  private static boolean esCantidadInvalida(String cantidad) {
    try {
      return cantidad.isEmpty() || Double.parseDouble(cantidad) < 0.0;
    } catch (NumberFormatException e) {
      return true;
    }
  }
}
