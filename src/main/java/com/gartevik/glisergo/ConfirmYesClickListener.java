/*
 * Handles Yes on the discount confirmation alert by computing the combined percentage of the five
 * discount fields and deciding whether it may be saved. The cap check runs when the user's
 * permissions enable discount control and the dialog carries a nonzero maximum. A total above that
 * maximum closes the discount dialog, then either saves directly, when the order's stored password
 * equals the one looked up for the price list, or opens the wizard's password dialog. In every
 * other case the line is saved, the dialog closed and the scanner reopened in barcode mode. All
 * state is read through the ApplyDiscountClickListener that created this handler.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.app.Dialog;

import modelos.UsuarioModel;

public final class ConfirmYesClickListener implements android.content.DialogInterface.OnClickListener {
    public final com.gartevik.glisergo.ApplyDiscountClickListener applyListener;

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        String passwordValue = "";
        try {
            final ApplyDiscountClickListener outerListener = applyListener;
            final DiscountDialogOnShowListener dialogListener = outerListener.dialogListener;
            final Wizard_order_2_pro_p1 wizard2 = dialogListener.wizard;

            // Each field is read as a double, and those doubles, turned back into strings, are
            // what gets saved. A value of 5 is therefore stored as "5.0".
            double vol = helper.HelperApp.parseDouble(wizard2.discountInput1, false);
            double prv = helper.HelperApp.parseDouble(wizard2.discountInput2, false);
            double cli = helper.HelperApp.parseDouble(wizard2.discountInput3, false);
            double pur = helper.HelperApp.parseDouble(wizard2.fourthDiscountInput, false);
            double cmp = helper.HelperApp.parseDouble(wizard2.discountInput5, false);
            // Combined percentage of the five chained discounts
            double subTotal = SqlAppender.scaledDifference(prv, 100.0d, 1.0d, 1.0d - (vol / 100.0d));
            double totalPercent = (1.0d - (1.0d - (cmp / 100.0d)) * SqlAppender.scaledDifference(pur, 100.0d, 1.0d, SqlAppender.scaledDifference(cli, 100.0d, 1.0d, subTotal))) * 100.0d;

            UsuarioModel userModel = Wizard_order_2_pro_p1.user;

            if (userModel.getPermisos().controldescuento.equals("1")) {
                double dlgMaxDiscount = dialogListener.maxDiscount;
                // A maximum of 0 turns the cap off, and the line is saved as if discount control
                // were disabled.
                if (dlgMaxDiscount != 0.0d) {
                    // A total exactly equal to the maximum is still allowed.
                    if (totalPercent <= dlgMaxDiscount) {
                        wizard2.updateLineDiscounts(dialogListener.index, wizard2.tabTitle, String.valueOf(vol), String.valueOf(prv), String.valueOf(cli), String.valueOf(pur), String.valueOf(cmp));
                        Dialog dlg = wizard2.confirmDialog;
                        dlg.dismiss();
                        wizard2.adjustSoftInput();
                        if (wizard2.barcodeMode) wizard2.openBarcodeScanner();
                        return;
                    }
                    // Discount exceeds the allowed maximum
                    Dialog dlg = wizard2.confirmDialog;
                    dlg.dismiss();
                    wizard2.adjustSoftInput();
                    String[] pwdResult = new String[]{"", ""};
                    // The lookup is keyed by the wizard's priceList3. Element 0 is the password;
                    // element 1 is split on spaces into the values handed to the password dialog.
                    String[] pwdData = dialogListener.database.getPasswordMax(wizard2.priceList3);
                    try {
                        passwordValue = pwdData[0];
                        pwdResult = pwdData[1].split(" ");
                    } catch (Exception ex2) {
                        // If the array is null or too short, the trace is printed and whatever was
                        // read so far is kept, with the two-entry array as fallback.
                        ex2.printStackTrace();
                    }

                    // The confirmation prompt was already dismissed above. If the password stored
                    // on the order matches the looked-up one, the discounts apply without asking.
                    if (Wizard_order_2_pro_p1.order.getPassdtomax().equals(passwordValue)) {
                        wizard2.updateLineDiscounts(dialogListener.index, wizard2.tabTitle, String.valueOf(vol), String.valueOf(prv), String.valueOf(cli), String.valueOf(pur), String.valueOf(cmp));
                        if (wizard2.barcodeMode) wizard2.openBarcodeScanner();
                        return;
                    } else {
                        // Saving is left to the password dialog; the line is not changed here.
                        wizard2.showPasswordDialog(wizard2.tabTitle, String.valueOf(vol), String.valueOf(prv), String.valueOf(cli), String.valueOf(pur), String.valueOf(cmp), dialogListener.index, passwordValue, pwdResult);
                        return;
                    }
                }
            }

            // Reached when discount control is off or no maximum is set.
            String vol2 = String.valueOf(vol);
            String prv2 = String.valueOf(prv);
            String cli2 = String.valueOf(cli);
            String pur2 = String.valueOf(pur);
            String cmp2 = String.valueOf(cmp);
            wizard2.updateLineDiscounts(dialogListener.index, wizard2.tabTitle, vol2, prv2, cli2, pur2, cmp2);
            Dialog dlg = wizard2.confirmDialog;
            dlg.dismiss();
            wizard2.adjustSoftInput();
            if (wizard2.barcodeMode) wizard2.openBarcodeScanner();
        } catch (Exception ex) {
            // Any failure, such as a missing permissions object, shows a retry toast. The discount
            // dialog stays open unless it was already dismissed.
            ex.printStackTrace();
            android.content.Context ctx = applyListener.dialogListener.context;
            android.widget.Toast.makeText(ctx, "Ocurrió un error. Vuelva a intentar.", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public ConfirmYesClickListener(ApplyDiscountClickListener applyDiscountClickListener) {
        applyListener = applyDiscountClickListener;
    }
}
