/*
 * Handles the positive button of the discount dialog. Its listener is set in onShow, so the dialog
 * closes only when this handler dismisses it.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.Toast;

    public final class DiscountConfirmClickListener implements View.OnClickListener {
        public final DiscountDialogShowListener showListener;

        public DiscountConfirmClickListener(final DiscountDialogShowListener showListener) {
            this.showListener = showListener;
        }

        @Override
        public final void onClick(final View v) {
            // temp[0] is passed where other calls pass the quantity text, and temp[1] to temp[5]
            // are the five discounts.
            final String[] temp = showListener.fragment.helperApp.getDiscountValues();
            // Saves when temp[0] is not empty or any discount text differs from "0". The compare
            // is on text, so "0.0" counts as set. If nothing is set, a toast shows and the dialog
            // stays open.
            if (!temp[0].equals("") || !temp[1].equals("0") || !temp[2].equals("0")
                    || !temp[3].equals("0") || !temp[4].equals("0")
                    || !temp[5].equals("0")) {

                showListener.fragment.updateProductLine(-1, temp[0],
                        temp[1],
                        temp[2],
                        temp[3],
                        temp[4],
                        temp[5]);

                showListener.dialog.dismiss();
            } else {
                Toast.makeText(showListener.fragment, showListener.fragment.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
            }
        }
    }
