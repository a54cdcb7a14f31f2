/*
 * Handles the confirm button of the discount dialog. It reads the five discount fields and chains
 * them into one combined percentage. It then either applies the discounts directly or first asks
 * for a password. Applying goes through the wizard's applyDiscounts, followed by dismissing the
 * active dialog and reconfiguring soft input, and in discount mode the barcode scanner is
 * reopened. The wizard, threshold, type and database all come from the show listener reached
 * through confirmListener.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Toast;

import helper.HelperApp;

/**
 * "Yes" button of the discount confirmation dialog opened by
 * {@link PresupuestoQuantityConfirmClickListener}. Applies the edited discounts; when discount control is
 * enabled and the combined discount exceeds the allowed maximum, a password is requested
 * unless the budget already holds the matching one.
 */
public final class ConfirmDiscountYesListener implements DialogInterface.OnClickListener {

    /**
     * Gives access to the show listener, which holds the wizard, threshold, type, database and
     * context used below.
     */
    public final PresupuestoQuantityConfirmClickListener confirmListener;

    public ConfirmDiscountYesListener(PresupuestoQuantityConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any failure while reading or applying the discounts shows a generic error toast.
        final PresupuestoQuantityDialogShowListener p;
        final double descuento1, descuento2, descuento3, descuento4, descuento5;
        String pass1 = "";
        final String[] pass2;
        double acumDescuento;
        try {
            p = confirmListener.showListener;
            descuento1 = HelperApp.parseDouble(p.wizard.discountInput1, false);
            descuento2 = HelperApp.parseDouble(p.wizard.discountField, false);
            descuento3 = HelperApp.parseDouble(p.wizard.discountInput3, false);
            descuento4 = HelperApp.parseDouble(p.wizard.discountInput4, false);
            descuento5 = HelperApp.parseDouble(p.wizard.discountInput5, false);

            // Combined discount percentage of the five fields
            double acumDescuento2 = adaptadores.UiHelpers.chainDiscount(descuento2, 100d, 1d, 1d - descuento1 / 100d);
            // Turns the remaining fraction into a combined percentage, so the fields compound
            // rather than add: with descuento5 = 10 and an inner chained factor of 0.9, the result
            // is (1 - 0.9 * 0.9) * 100 = 19.
            acumDescuento = (1d - (1d - descuento5 / 100d) * adaptadores.UiHelpers.chainDiscount(descuento4, 100d, 1d,
                    adaptadores.UiHelpers.chainDiscount(descuento3, 100d, 1d, acumDescuento2))) * 100d;

        String permissionModificationDiscount = p.wizard.user.getPermisos().controldescuento;
        // The limit check runs only when the user's controldescuento permission is "1" and a
        // nonzero threshold is set; otherwise control falls through to the unconditional apply at
        // the end.
        if (permissionModificationDiscount.equals("1") && p.threshold != 0) {
            // A combined discount exactly equal to the threshold is still allowed without a
            // password.
            if (acumDescuento <= p.threshold) {
                p.wizard.applyDiscounts(p.type, p.wizard.searchQuery,
                        String.valueOf(descuento1),
                        String.valueOf(descuento2),
                        String.valueOf(descuento3),
                        String.valueOf(descuento4),
                        String.valueOf(descuento5));
                p.wizard.activeDialog.dismiss();
                p.wizard.configureSoftInput();

                if (p.wizard.discountMode)
                    p.wizard.openBarcodeScanner();
                return;
            }
            // The dialog closes before the password check, so every path below runs with it
            // already dismissed.
            p.wizard.activeDialog.dismiss();
            p.wizard.configureSoftInput();

            // Defaults to two empty strings, so pass2 still holds an array if getPasswordMax
            // returns too few entries or reading it throws; pass1 then stays "".
            String[] newArray = new String[]{"", ""};
            String[] descMax = p.db.getPasswordMax(p.wizard.companyCode);
            try {
                pass1 = descMax[0];
                newArray = descMax[1].split(" ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pass2 = newArray;
            // When the budget's stored password differs from pass1, applying is deferred to the
            // password dialog, which receives the discounts, type and both password values.
            if (!p.wizard.budget.getPassdtomax().equals(pass1)) {
                p.wizard.showPasswordDialog(p.wizard.searchQuery,
                        String.valueOf(descuento1),
                        String.valueOf(descuento2),
                        String.valueOf(descuento3),
                        String.valueOf(descuento4),
                        String.valueOf(descuento5), p.type, pass1, pass2);
                return;
            }
            // The budget already holds the matching password, so the discounts are applied without
            // prompting.
            p.wizard.applyDiscounts(p.type, p.wizard.searchQuery,
                    String.valueOf(descuento1),
                    String.valueOf(descuento2),
                    String.valueOf(descuento3),
                    String.valueOf(descuento4),
                    String.valueOf(descuento5));
            if (p.wizard.discountMode)
                p.wizard.openBarcodeScanner();
            return;
        }

        // Reached when discount control is off or the threshold is zero.
        p.wizard.applyDiscounts(p.type, p.wizard.searchQuery,
                String.valueOf(descuento1),
                String.valueOf(descuento2),
                String.valueOf(descuento3),
                String.valueOf(descuento4),
                String.valueOf(descuento5));
        p.wizard.activeDialog.dismiss();
        p.wizard.configureSoftInput();

        if (p.wizard.discountMode)
            p.wizard.openBarcodeScanner();
        } catch (Exception e) {
            // Catches parse failures and any exception raised by the calls above, reporting them
            // with a generic toast.
            e.printStackTrace();
            Toast.makeText(confirmListener.showListener.context, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }
}
