/*
 * Applies the five discount fields once the user confirms them, and checks their cascaded total
 * against a limit when the user's permissions turn on discount control. Everything is read through
 * the save listener's dialog listener, which holds the wizard activity, the row index and the
 * limit. Above the limit, the discount dialog is closed first. The discounts are then saved
 * directly when the order's stored password matches the one read from the database, or passed to
 * the wizard's password dialog when it doesn't. Within the limit, or with control off, they are
 * saved and the dialog is closed. Any exception ends in an error toast.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.content.DialogInterface;
import android.widget.Toast;

import helper.AppDatabase;
import modelos.UsuarioModel;

public final class DescuentoConfirmClickListener implements DialogInterface.OnClickListener {
  public final DescuentoSaveClickListener saveListener;

  public DescuentoConfirmClickListener(DescuentoSaveClickListener saveListener) {
    this.saveListener = saveListener;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    DescuentoDialogShowListener dialogListener = saveListener.dialogListener;
    try {
      // Each field must parse as a double. An empty or non-numeric field throws
      // NumberFormatException, which goes to the catch toast, so nothing is saved and the dialog
      // stays as it is.
      double percentage1 = Double.parseDouble(dialogListener.wizard.dtoField1.getText().toString());
      double percentage2 = Double.parseDouble(dialogListener.wizard.dtoField2.getText().toString());
      double percentage3 = Double.parseDouble(dialogListener.wizard.dtoField3.getText().toString());
      double percentage4 = Double.parseDouble(dialogListener.wizard.dtoField4.getText().toString());
      // In the total below, percentage5 is applied directly as (1 - percentage5/100). The other
      // four pass through nested UiHelpers.chainDiscount calls, starting from percentage1 on the
      // inside.
      double percentage5 = Double.parseDouble(dialogListener.wizard.dtoField5.getText().toString());

      // Total percentage of the five cascaded discounts
      double total =
          (1.0
                  - (1.0 - (percentage5 / 100.0))
                      * UiHelpers.chainDiscount(
                          percentage4,
                          100.0,
                          1.0,
                          UiHelpers.chainDiscount(percentage3, 100.0, 1.0,
                              UiHelpers.chainDiscount(percentage2, 100.0, 1.0,
                                  1.0 - (percentage1 / 100.0)))))
              * 100.0;

      // These defaults are the values that reach the password check and the password dialog when
      // reading datos fails below.
      String dpto = "";
      String[] partes = {"", ""};

      UsuarioModel user = Wizard_order_2_pro_p1_devolucion.user;
      // The limit check runs only when controldescuento is "1" and limite is non-zero. A limit of
      // 0.0 turns it off, and then the plain save at the end of the method runs.
      if (user.getPermisos().controldescuento.equals("1") && dialogListener.limite != 0.0) {
        // The comparison is strict, so a total exactly equal to the limit counts as within it.
        if (total > dialogListener.limite) {
          dialogListener.wizard.alertDialog.dismiss();
          dialogListener.wizard.hideKeyboard();

          // datos[0] is compared with the order's stored password, and datos[1] is split on spaces
          // and passed to the password dialog.
          String[] datos =
              AppDatabase.getInstance(dialogListener.wizard).getPasswordMax(dialogListener.wizard.companyCode);
          // A null array, or one with fewer than two entries, throws here. The stack trace is
          // printed and dpto and partes keep their defaults.
          try {
            dpto = datos[0];
            partes = datos[1].split(" ");
          } catch (Exception e1) {
            e1.printStackTrace();
          }

          // When the order already holds the matching password, the over-limit discount is saved
          // without asking for it again.
          if (Wizard_order_2_pro_p1_devolucion.order.getPassdtomax().equals(dpto)) {
            dialogListener.wizard.confirmProductQuantity(
                dialogListener.rowIndex,
                dialogListener.wizard.cantidad,
                dialogListener.wizard.dtoField1.getText().toString(),
                dialogListener.wizard.dtoField2.getText().toString(),
                dialogListener.wizard.dtoField3.getText().toString(),
                dialogListener.wizard.dtoField4.getText().toString(),
                dialogListener.wizard.dtoField5.getText().toString());
            if (dialogListener.wizard.barcodeScanned) {
              dialogListener.wizard.openBarcodeScanner();
            }
          } else {
            // Discount above the limit needs a supervisor password
            dialogListener.wizard.showPasswordDialog(
                dialogListener.wizard.cantidad,
                dialogListener.wizard.dtoField1.getText().toString(),
                dialogListener.wizard.dtoField2.getText().toString(),
                dialogListener.wizard.dtoField3.getText().toString(),
                dialogListener.wizard.dtoField4.getText().toString(),
                dialogListener.wizard.dtoField5.getText().toString(),
                dialogListener.rowIndex,
                dpto,
                partes);
          }
          // Returns so that the save at the end of the method does not run a second time.
          return;
        }

        // Within the limit: save, close the dialog, and reopen the scanner if barcodeScanned is
        // set.
        dialogListener.wizard.confirmProductQuantity(
            dialogListener.rowIndex,
            dialogListener.wizard.cantidad,
            dialogListener.wizard.dtoField1.getText().toString(),
            dialogListener.wizard.dtoField2.getText().toString(),
            dialogListener.wizard.dtoField3.getText().toString(),
            dialogListener.wizard.dtoField4.getText().toString(),
            dialogListener.wizard.dtoField5.getText().toString());
        // Here the dialog is dismissed after saving, while the over-limit path closes it before
        // saving.
        dialogListener.wizard.alertDialog.dismiss();
        dialogListener.wizard.hideKeyboard();
        if (dialogListener.wizard.barcodeScanned) {
          dialogListener.wizard.openBarcodeScanner();
        }
        return;
      }

      // Reached when discount control is off for this user or limite is 0.0.
      dialogListener.wizard.confirmProductQuantity(
          dialogListener.rowIndex,
          dialogListener.wizard.cantidad,
          dialogListener.wizard.dtoField1.getText().toString(),
          dialogListener.wizard.dtoField2.getText().toString(),
          dialogListener.wizard.dtoField3.getText().toString(),
          dialogListener.wizard.dtoField4.getText().toString(),
          dialogListener.wizard.dtoField5.getText().toString());
      dialogListener.wizard.alertDialog.dismiss();
      dialogListener.wizard.hideKeyboard();
      if (dialogListener.wizard.barcodeScanned) {
        dialogListener.wizard.openBarcodeScanner();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(saveListener.dialogListener.wizard, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT)
          .show();
    }
  }
}
