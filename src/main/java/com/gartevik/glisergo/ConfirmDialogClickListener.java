/*
 * Handles "SI" in the discount confirmation dialog. It parses the five discount fields, combines
 * them into one total percentage and applies them to the row, unless the user has discount control
 * and the total is above the allowed amount. In that case the discount dialog is closed and the
 * budget's stored password is compared with the prefix that getPasswordMax returns for the
 * wizard's bonusCode. A match applies the discounts directly; otherwise showPasswordDialog is
 * opened with the prefix and the remaining parts. An exception in either stage shows a retry
 * toast.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.content.DialogInterface;
import android.widget.Toast;

import helper.HelperApp;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmButtonClickListener confirmButton;

    public ConfirmDialogClickListener(ConfirmButtonClickListener confirmButton) {
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the five discounts and computes the combined percentage
        DiscountDialogShowListener3 listener;
        double descuento1;
        double descuento2;
        double descuento3;
        double descuento4;
        double descuento5;
        double porcentajetotal = 0;
        ConfirmButtonClickListener confirmButtonClickListener = this.confirmButton;
        try {
            listener = confirmButtonClickListener.listener;
            descuento1 = HelperApp.parseDouble(listener.wizard.editText, false);
            descuento2 = HelperApp.parseDouble(listener.wizard.editText2, false);
            descuento3 = HelperApp.parseDouble(listener.wizard.editText3, false);
            descuento4 = HelperApp.parseDouble(listener.wizard.editText4, false);
            descuento5 = HelperApp.parseDouble(listener.wizard.editText5, false);
            // The first factor is the fraction of the price left after descuento1, for example 0.9
            // for a 10 percent discount.
            double porcentajetotal1 = UiHelpers.chainDiscount(descuento2, 100, 1, (1 - (descuento1 / 100)));
            porcentajetotal1 = UiHelpers.chainDiscount(descuento3, 100, 1, porcentajetotal1);
            porcentajetotal1 = UiHelpers.chainDiscount(descuento4, 100, 1, porcentajetotal1);
            // The fifth discount is compounded on top of the running factor and turned into a
            // percentage: with a factor of 0.9 and descuento5 of 10, 1 − 0.9 × 0.9 gives 0.19,
            // which becomes 19.
            double porcentajetotal2 = 1 - (1 - (descuento5 / 100)) * porcentajetotal1;
            porcentajetotal = porcentajetotal2 * 100;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(confirmButtonClickListener.listener.context, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
            // If parsing fails nothing is applied, and the discount dialog is left open.
            return;
        }

        Wizard_presupuesto_3_det wizard = confirmButtonClickListener.listener.wizard;
        try {
            listener = confirmButtonClickListener.listener;
            // The limit is checked only when controldescuento is "1" and amount is not zero; a
            // zero amount means no limit is applied.
            boolean isH30 = wizard.user.getPermisos().controldescuento.equals("1");
            double amount = listener.amount;
            if (isH30 && amount != 0) {
                // excedido is true when the total is at or below amount. For example, with an
                // amount of 20, a total of 19 is applied directly, while 25 goes to the
                // authorization branch.
                boolean excedido = porcentajetotal <= amount;
                if (!excedido) {
                    // The discount exceeds the allowed maximum: ask for authorization
                    wizard.dialog.dismiss();
                    wizard.setAdjustResizeMode();
                    String passwordPrefix = "";
                    // parts starts as two empty strings, so it still has a value if getPasswordMax
                    // returns too few entries. A failure at parts2[1] keeps the prefix that was
                    // already read.
                    String[] parts = new String[]{"", ""};
                    String[] parts2 = listener.calculator.getPasswordMax(wizard.bonusCode);

                    try {
                        passwordPrefix = parts2[0];
                        parts = parts2[1].split(" ");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // When the budget already holds the returned password, the discounts are
                    // applied without asking for a password.
                    if (wizard.budget.getPassdtomax().equals(passwordPrefix)) {
                        wizard.updateCardPrices(listener.rowIndex, wizard.quantityText, String.valueOf(descuento1), String.valueOf(descuento2), String.valueOf(descuento3), String.valueOf(descuento4), String.valueOf(descuento5));
                    } else {
                        // The discounts are passed as String.valueOf of the parsed doubles, so a
                        // typed "10" arrives as "10.0".
                        wizard.showPasswordDialog(wizard.quantityText, String.valueOf(descuento1), String.valueOf(descuento2), String.valueOf(descuento3), String.valueOf(descuento4), String.valueOf(descuento5), listener.rowIndex, passwordPrefix, parts);
                    }
                    // Returns here because the dialog was already dismissed at the start of this
                    // branch.
                    return;
                }

                wizard.updateCardPrices(listener.rowIndex, wizard.quantityText, String.valueOf(descuento1), String.valueOf(descuento2), String.valueOf(descuento3), String.valueOf(descuento4), String.valueOf(descuento5));
                wizard.dialog.dismiss();
                wizard.setAdjustResizeMode();
            } else {
                wizard.updateCardPrices(listener.rowIndex, wizard.quantityText, String.valueOf(descuento1), String.valueOf(descuento2), String.valueOf(descuento3), String.valueOf(descuento4), String.valueOf(descuento5));
                wizard.dialog.dismiss();
                wizard.setAdjustResizeMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(confirmButtonClickListener.listener.context, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }
}
