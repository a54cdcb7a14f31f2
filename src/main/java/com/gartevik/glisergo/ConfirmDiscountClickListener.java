/*
 * Runs when the user confirms changed discounts in the quick-load product dialog, reaching the
 * activity and dialog state through owner.owner. It parses the five discount fields and combines
 * them into one overall percentage. It saves the line through applyProductChanges when discount
 * control is off, no limit is set, or the total stays within the limit. Above the limit it closes
 * the product dialog and compares the order's stored password with the maximum-discount password
 * from the database. A match saves the line at once; otherwise a password dialog is opened
 * carrying everything needed to save later.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.content.DialogInterface;
import android.widget.Toast;

import helper.HelperApp;

public final class ConfirmDiscountClickListener implements DialogInterface.OnClickListener {
    public final SaveDiscountClickListener owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            double discount1 = HelperApp.parseDouble(this.owner.owner.activity.txtDto, false);
            double discount2 = HelperApp.parseDouble(this.owner.owner.activity.txtDto2, false);
            double discount3 = HelperApp.parseDouble(this.owner.owner.activity.txtDto3, false);
            double discount4 = HelperApp.parseDouble(this.owner.owner.activity.txtDto4, false);
            double discount5 = HelperApp.parseDouble(this.owner.owner.activity.txtDto5, false);
            // Overall percentage resulting from the five discounts
            double factor1 = UiHelpers.chainDiscount(discount2, 100.0d, 1.0d, 1.0d - discount1 / 100.0d);
            double factor2 = UiHelpers.chainDiscount(discount3, 100.0d, 1.0d, factor1);
            double totalDiscount = (1.0d - (1.0d - discount5 / 100.0d) * UiHelpers.chainDiscount(discount4, 100.0d, 1.0d, factor2)) * 100.0d;
            // A discountLimit of 0, or a controldescuento permission other than "1", means no
            // limit is enforced.
            if (!this.owner.owner.activity.usuario.getPermisos().controldescuento.equals("1") || this.owner.owner.discountLimit == 0.0d) {
                CargaRapidaActivity activity = this.owner.owner.activity;
                // The quantity comes from codigo_buscar, which SaveDiscountClickListener set on
                // the activity before opening this confirmation.
                activity.applyProductChanges(this.owner.owner.index, this.owner.owner.activity.codigo_buscar, String.valueOf(discount1), String.valueOf(discount2), String.valueOf(discount3), String.valueOf(discount4), String.valueOf(discount5));
                this.owner.owner.activity.dialogProducto.dismiss();
                this.owner.owner.activity.adjustSoftInputMode();
            } else if (totalDiscount <= this.owner.owner.discountLimit) {
                CargaRapidaActivity activity2 = this.owner.owner.activity;
                activity2.applyProductChanges(this.owner.owner.index, this.owner.owner.activity.codigo_buscar, String.valueOf(discount1), String.valueOf(discount2), String.valueOf(discount3), String.valueOf(discount4), String.valueOf(discount5));
                this.owner.owner.activity.dialogProducto.dismiss();
                this.owner.owner.activity.adjustSoftInputMode();
            } else {
                // The product dialog is closed before the password check, so it is closed
                // whichever way the check goes.
                this.owner.owner.activity.dialogProducto.dismiss();
                this.owner.owner.activity.adjustSoftInputMode();
                String passwordMaxString = "";
                String[] passwordMax = new String[]{"", ""};
                // Entry 0 is the expected password and entry 1 is split on spaces; if the lookup
                // result lacks either, the defaults above remain.
                String[] passwordMaxArr = this.owner.owner.database.getPasswordMax(this.owner.owner.activity.companyCode);
                try {
                    passwordMaxString = passwordMaxArr[0];
                    passwordMax = passwordMaxArr[1].split(" ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An order already holding that password skips the dialog; adjustSoftInputMode was
                // already called above.
                if (this.owner.owner.activity.pedido.getPassword().equals(passwordMaxString)) {
                    CargaRapidaActivity activity22 = this.owner.owner.activity;
                    activity22.applyProductChanges(this.owner.owner.index, this.owner.owner.activity.codigo_buscar, String.valueOf(discount1), String.valueOf(discount2), String.valueOf(discount3), String.valueOf(discount4), String.valueOf(discount5));
                    return;
                }
                CargaRapidaActivity activity3 = this.owner.owner.activity;
                // The password dialog receives the quantity, the five discounts as strings, the
                // line index and both password values.
                activity3.showPasswordDialog(this.owner.owner.activity.codigo_buscar, String.valueOf(discount1), String.valueOf(discount2), String.valueOf(discount3), String.valueOf(discount4), String.valueOf(discount5), this.owner.owner.index, passwordMaxString, passwordMax);
            }
        } catch (Exception ex) {
            // Any exception is printed and reported with a toast asking to try again.
            ex.printStackTrace();
            Toast.makeText(this.owner.owner.context, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }

    public ConfirmDiscountClickListener(SaveDiscountClickListener saveDiscountClickListener) {
        this.owner = saveDiscountClickListener;
    }
}
