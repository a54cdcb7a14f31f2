/*
 * Handles the "SI" button of the discount confirmation dialog. It parses the wizard's five
 * discount fields, folds them into one combined discount percentage, and decides whether the
 * values can be applied directly. They apply at once when the user's controldescuento permission
 * is not "1", when the limit is 0, or when the combined percentage is within the limit. Otherwise
 * the price dialog closes, and the stored maximum-discount password decides between applying the
 * values and sending them for approval. Any exception in these steps is caught and reported with a
 * toast.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Toast;

import helper.HelperApp;

public final class DiscountSaveDialogListener implements DialogInterface.OnClickListener {
    public DiscountSaveDialogListener(final QuantityConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            final double quantity = HelperApp.parseDouble(this.confirmListener.quantityListener.wizard.discountInput1, false);
            final double editDouble = HelperApp.parseDouble(this.confirmListener.quantityListener.wizard.discountInput2, false);
            final double editDouble2 = HelperApp.parseDouble(this.confirmListener.quantityListener.wizard.discountInput3, false);
            final double editDouble3 = HelperApp.parseDouble(this.confirmListener.quantityListener.wizard.discountInput4, false);
            final double editDouble4 = HelperApp.parseDouble(this.confirmListener.quantityListener.wizard.discountInput5, false);
            // Chains each field onto the previous result, starting from the first field as the
            // fraction left to pay (a first field of 10 seeds 0.9).
            double applied = SqlAppender.scaledDifference(editDouble, 100.0, 1.0, 1.0 - quantity / 100.0);
            applied = SqlAppender.scaledDifference(editDouble2, 100.0, 1.0, applied);
            applied = SqlAppender.scaledDifference(editDouble3, 100.0, 1.0, applied);
            // Example: if applied is 0.9 at this point and the fifth field is 10, applied becomes
            // 0.81 and the total below is 19.0 percent.
            applied = applied * (1.0 - editDouble4 / 100.0);
            // Combined discount percentage of the cascaded discounts
            final double totalPercent = 100.0 * (1.0 - applied);
            // Skips the limit entirely when discount control is off for this user or the limit is
            // 0.0; it applies, closes the price dialog and may open the scanner.
            if (!this.confirmListener.quantityListener.wizard.user.getPermisos().controldescuento.equals("1") || this.confirmListener.quantityListener.limit == 0.0) {
                this.confirmListener.quantityListener.wizard.applyDiscounts(this.confirmListener.quantityListener.mode, this.confirmListener.quantityListener.wizard.orderMode, String.valueOf(quantity), String.valueOf(editDouble), String.valueOf(editDouble2), String.valueOf(editDouble3), String.valueOf(editDouble4));
                this.confirmListener.quantityListener.wizard.priceDialog.dismiss();
                this.confirmListener.quantityListener.wizard.resetSoftInputMode();
                if (this.confirmListener.quantityListener.wizard.discountsEnabled) {
                    this.confirmListener.quantityListener.wizard.openBarcodeScanner();
                }
                return;
            }

            // Example: with a limit of 20, a total of 19.0 applies here, while 25.0 falls through
            // to the password path.
            if (totalPercent <= this.confirmListener.quantityListener.limit) {
                this.confirmListener.quantityListener.wizard.applyDiscounts(this.confirmListener.quantityListener.mode, this.confirmListener.quantityListener.wizard.orderMode, String.valueOf(quantity), String.valueOf(editDouble), String.valueOf(editDouble2), String.valueOf(editDouble3), String.valueOf(editDouble4));
                this.confirmListener.quantityListener.wizard.priceDialog.dismiss();
                this.confirmListener.quantityListener.wizard.resetSoftInputMode();
                if (this.confirmListener.quantityListener.wizard.discountsEnabled) {
                    this.confirmListener.quantityListener.wizard.openBarcodeScanner();
                }
                return;
            }

            // Discount above the allowed limit: needs authorization
            final Wizard_order_2_pro wizard = this.confirmListener.quantityListener.wizard;
            // The price dialog closes before authorization, and neither outcome below reopens it.
            wizard.priceDialog.dismiss();
            this.confirmListener.quantityListener.wizard.resetSoftInputMode();

            // These defaults stay when reading or splitting the returned array throws, because
            // that exception is only printed.
            String[] passwordLevels = {"", ""};

            String maxDiscountPassword = "";
            String[] passwords = this.confirmListener.quantityListener.database.getPasswordMax(this.confirmListener.quantityListener.wizard.companyCode);
            try {
                maxDiscountPassword = passwords[0];
                // Splits the second entry on single spaces into the level list that is handed to
                // sendDiscountApproval.
                passwordLevels = passwords[1].split(" ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the order already holds a password equal to the stored maximum, the discounts
            // apply without another request.
            final String token = this.confirmListener.quantityListener.wizard.order.getPassdtomax();
            if (token.equals(maxDiscountPassword)) {
                this.confirmListener.quantityListener.wizard.applyDiscounts(this.confirmListener.quantityListener.mode, this.confirmListener.quantityListener.wizard.orderMode, String.valueOf(quantity), String.valueOf(editDouble), String.valueOf(editDouble2), String.valueOf(editDouble3), String.valueOf(editDouble4));
                if (this.confirmListener.quantityListener.wizard.discountsEnabled) {
                    this.confirmListener.quantityListener.wizard.openBarcodeScanner();
                }
            } else {
                // Otherwise every value, along with the stored password and levels, goes to the
                // wizard's approval flow.
                this.confirmListener.quantityListener.wizard.sendDiscountApproval(this.confirmListener.quantityListener.wizard.orderMode, String.valueOf(quantity), String.valueOf(editDouble), String.valueOf(editDouble2), String.valueOf(editDouble3), String.valueOf(editDouble4), this.confirmListener.quantityListener.mode, maxDiscountPassword, passwordLevels);
            }
        } catch (Exception e) {
            // A failure anywhere above leaves the dialogs as they were at that point and asks the
            // user to retry.
            e.printStackTrace();
            Toast.makeText(this.confirmListener.quantityListener.context, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }

    public final QuantityConfirmClickListener confirmListener;
}
