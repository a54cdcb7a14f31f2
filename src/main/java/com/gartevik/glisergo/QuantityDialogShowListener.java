/*
 * Captures the values shown when the price dialog opened. When the dialog is shown, it gives the
 * positive button of the wizard's priceDialog a QuantityConfirmClickListener. This replaces the
 * default dismiss, so a failed validation keeps the dialog open.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import modelos.ProductModel;

public final class QuantityDialogShowListener implements DialogInterface.OnShowListener {
    public QuantityDialogShowListener(final Wizard_order_2_pro wizard, final ProductModel product, final String quantityValue,
                               final String priceValue, final String discount1Value, final String discount2Value,
                               final String discount3Value, final int mode, final Context context, final double limit,
                               final helper.AppDatabase database, final boolean forced) {
        this.wizard = wizard;
        this.product = product;
        this.quantityValue = quantityValue;
        this.priceValue = priceValue;
        this.discount1Value = discount1Value;
        this.discount2Value = discount2Value;
        this.discount3Value = discount3Value;
        this.mode = mode;
        this.context = context;
        this.limit = limit;
        this.database = database;
        this.forced = forced;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        final Button button = this.wizard.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new QuantityConfirmClickListener(this));
    }

    public final Wizard_order_2_pro wizard;
    public final ProductModel product;
    /**
     * quantityValue through discount3Value are the opening values, compared with discountInput1 to
     * discountInput5 to tell whether anything was edited.
     */
    public final String quantityValue;
    public final String priceValue;
    public final String discount1Value;
    public final String discount2Value;
    public final String discount3Value;
    /**
     * mode and forced together decide whether a zero quantity is rejected or applied.
     */
    public final int mode;
    public final Context context;
    /**
     * A value of 0.0 turns off the limit check; any other value is the highest combined percentage
     * that applies without authorization.
     */
    public final double limit;
    /**
     * Supplies the maximum-discount password and its levels when the limit is exceeded.
     */
    public final helper.AppDatabase database;
    public final boolean forced;
}
