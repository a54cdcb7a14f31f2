/*
 * Holds everything the line-discount dialog needs once it is visible. On show, it puts
 * ApplyDiscountClickListener on the positive button of the wizard's confirmDialog. The fields are
 * fixed at construction and read by that listener and by both confirmation handlers for as long as
 * the dialog is open.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import helper.AppDatabase;

import modelos.ProductModel;

public final class DiscountDialogOnShowListener implements android.content.DialogInterface.OnShowListener {
    public final Context context;
    public final ProductModel model;
    public final Wizard_order_2_pro_p1 wizard;
    /**
     * Discount values captured when the dialog was built. ApplyDiscountClickListener compares them
     * with the fields to decide whether confirmation is needed.
     */
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    /**
     * Passed to updateLineDiscounts. A value of 0 or -1 also allows saving a zero quantity, unless
     * blockEmpty is set.
     */
    public final int index;
    /**
     * Limit on the combined percentage; 0 means no limit is applied.
     */
    public final double maxDiscount;
    public final AppDatabase database;
    public final boolean blockEmpty;

    @Override
    public final void onShow(DialogInterface dialog) {
        // getButton returns the positive button only once the dialog is shown. Replacing
        // its click listener stops the automatic dismiss, so the handlers close the dialog
        // themselves.
        Button pb = wizard.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        final ApplyDiscountClickListener applyDiscountClickListener = new ApplyDiscountClickListener(this);
        pb.setOnClickListener(applyDiscountClickListener);
    }

    public DiscountDialogOnShowListener(Wizard_order_2_pro_p1 wizard, ProductModel model, Context context, String discount1, String discount2, String discount3, String discount4, String discount5, int index, double maxDiscount, AppDatabase database, boolean blockEmpty) {
        this.wizard = wizard;
        this.model = model;
        this.context = context;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        this.index = index;
        this.maxDiscount = maxDiscount;
        this.database = database;
        this.blockEmpty = blockEmpty;
    }
}
