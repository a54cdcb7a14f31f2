/*
 * Positive-button handler of the "confirm new discounts" dialog: reads the five discount fields,
 * combines them into one total discount, and either applies them or requires a password. The limit
 * check runs only when the current user's permissions have controldescuento set to "1" and the
 * listener's maxDiscount is non-zero. Otherwise, and whenever the total is within the limit, the
 * discounts go straight to the wizard's applyDiscounts. Above the limit, the stored credentials
 * for the company are compared with the password already validated on the static budget, and the
 * password dialog opens only if they differ.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.content.DialogInterface;
import android.widget.Toast;

import helper.HelperApp;

public final class ConfirmDiscountDialogListener implements DialogInterface.OnClickListener {
    public final SaveDiscountClickListener owner;

    public ConfirmDiscountDialogListener(SaveDiscountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            ConfirmDialogShowListener listener = owner.owner;
            // Each field is parsed with HelperApp.parseDouble; note that the third discount comes
            // from discountInput and the promotion percentage from codeInput.
            double dto1 = HelperApp.parseDouble(listener.wizard.discountInput1, false);
            double dto2 = HelperApp.parseDouble(listener.wizard.discountInput2, false);
            double dto3 = HelperApp.parseDouble(listener.wizard.discountInput, false);
            double dto4 = HelperApp.parseDouble(listener.wizard.discountInput4, false);
            double promo = HelperApp.parseDouble(listener.wizard.codeInput, false);
            double d1 = UiHelpers.chainDiscount(dto2, 100.0, 1.0, 1.0 - dto1 / 100.0);
            double d2 = UiHelpers.chainDiscount(dto3, 100.0, 1.0, d1);
            double d3 = UiHelpers.chainDiscount(dto4, 100.0, 1.0, d2);
            // The promotion is applied last as a remaining factor: with d3 = 0.9 and promo = 10,
            // d4 = 0.9 × 0.9 = 0.81.
            double d4 = (1.0 - promo / 100.0) * d3;

            // Converts the remaining factor back to a percentage: d4 = 0.81 gives a final discount
            // of about 19.
            double descuentoFinal = (1-d4)*100;

            // Without discount control, or with a zero limit, the discounts are applied with no
            // check at all.
            if (Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().controldescuento.equals("1") && listener.maxDiscount != 0) {
                if (descuentoFinal <= listener.maxDiscount) {
                    listener.wizard.applyDiscounts(listener.discountIndex, listener.wizard.orderStatus, String.valueOf(dto1), String.valueOf(dto2), String.valueOf(dto3), String.valueOf(dto4), String.valueOf(promo));
                    listener.wizard.dialog.dismiss();
                    listener.wizard.adjustSoftInput();
                    if (listener.wizard.autoRefresh) {
                        listener.wizard.refreshView();
                    }
                }
                else {
                    // The edit dialog is closed before the password check, so it stays closed even
                    // when the password dialog is shown next.
                    listener.wizard.dialog.dismiss();
                    listener.wizard.adjustSoftInput();
                    String [] file_valores;
                    String pass = "";
                    String[] companyID = {"", ""};
                    file_valores = owner.owner.resolver.getStoredCredentials(listener.wizard.companyCode);
                    // If the credentials array is missing or has fewer than two entries, the
                    // exception is caught and the defaults set just above are kept.
                    try {
                        pass = file_valores[0];
                        companyID = file_valores[1].split(" ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String pass_v = Wizard_presupuesto_2_pro_p1.budget.getValidatedPassword();

                    // A password validated earlier through PasswordConfirmClickListener lets later
                    // over-limit discounts pass without asking again.
                    if (pass_v.equals(pass)) {
                        listener.wizard.applyDiscounts(listener.discountIndex, listener.wizard.orderStatus, String.valueOf(dto1), String.valueOf(dto2), String.valueOf(dto3), String.valueOf(dto4), String.valueOf(promo));
                        if(listener.wizard.autoRefresh){
                        	listener.wizard.refreshView();
                        }
                    } else {
                        // Hands the discounts, the index, the stored password and the split
                        // company identifiers to the wizard's password dialog.
                        listener.wizard.mostrarDialogoValidarPassword(listener.wizard.orderStatus, String.valueOf(dto1), String.valueOf(dto2), String.valueOf(dto3), String.valueOf(dto4), String.valueOf(promo), listener.discountIndex, pass, companyID);
                    }
                }
            }
            else {
                listener.wizard.applyDiscounts(listener.discountIndex, listener.wizard.orderStatus, String.valueOf(dto1), String.valueOf(dto2), String.valueOf(dto3), String.valueOf(dto4), String.valueOf(promo));
                listener.wizard.dialog.dismiss();
                listener.wizard.adjustSoftInput();
                if(listener.wizard.autoRefresh){
                	listener.wizard.refreshView();
                }
            }
        } catch (Exception e) {
            // Any failure here, including a missing permissions object or an unparsable field,
            // ends in a short retry toast instead of a crash.
            e.printStackTrace();
            Toast.makeText(owner.owner.context, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }
}
