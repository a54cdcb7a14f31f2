/*
 * Holds the state of one opening of the discount dialog: the wizard, the product, the five
 * discount strings present when it opened, the allowed maximum and the database helper. Once the
 * dialog is shown, it puts ConfirmButtonClickListener on the positive button. That listener and
 * both confirmation listeners read all of their data through this object.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;

import helper.AppDatabase;

import modelos.ProductMinModel;

public final class DiscountDialogShowListener3 implements DialogInterface.OnShowListener {
    public final ProductMinModel product;
    public final Wizard_presupuesto_3_det wizard;
    public final Context context;
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    public final int rowIndex;
    /**
     * amount is the largest total discount percentage allowed without a password; zero turns the
     * check off.
     */
    public final double amount;
    public final AppDatabase calculator;

    /**
     * The context parameter is typed as the wizard itself and is stored as a plain Context.
     */
    public DiscountDialogShowListener3(Wizard_presupuesto_3_det wizard, ProductMinModel product
        , Wizard_presupuesto_3_det context, String discount1, String discount2, String discount3, String discount4
        , String discount5, double amount, AppDatabase calculator) {
        this.wizard = wizard;
        this.product = product;
        this.context = context;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        // rowIndex is always -1, whatever the caller passes, and that value reaches
        // updateCardPrices and showPasswordDialog.
        this.rowIndex = -1;
        this.amount = amount;
        this.calculator = calculator;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Replacing the positive button's listener after show lets a click validate the
        // input without the dialog closing on its own.
        wizard.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(new ConfirmButtonClickListener(this));
    }
}
