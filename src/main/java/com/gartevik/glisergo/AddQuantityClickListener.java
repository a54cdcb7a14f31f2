/*
 * Adjusts the quantity in the quote wizard's nameInput by a fixed step on each click, then re-runs
 * the automatic discounts for the new quantity. The mode given at construction sets the direction:
 * 0 and 1 subtract amount and floor the result at zero, and any other value adds it. Every path
 * reads and rewrites nameInput on the activity and reads the static client and currentUser of
 * Wizard_presupuesto_2_pro_p1. Each path then focuses and selects the field and shows the
 * keyboard.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.ProductModel;

public final class AddQuantityClickListener implements View.OnClickListener {
    public final Context context;

    /**
     * discountGroup, clientDiscount and clientPrice are passed unchanged to
     * HelperApp.applyAutoDiscounts on every click.
     */
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductModel product;
    /**
     * 0 or 1 makes a click subtract amount; any other value makes it add amount.
     */
    public final int mode;
    public final Wizard_presupuesto_2_pro_p1 activity;
    /**
     * The step size as text. It is parsed with Double.parseDouble on every click, so a non-numeric
     * value throws NumberFormatException.
     */
    public final String amount;


    public AddQuantityClickListener(Wizard_presupuesto_2_pro_p1 activity,
                                    String amount,
                                    Context context,
                                    String discountGroup,
                                    double clientDiscount,
                                    String clientPrice,
                                    ProductModel product,
                                    int mode) {
        this.activity = activity;
        this.amount = amount;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
        this.mode = mode;
    }

    /**
     * The switch branches differ in the sign of the step, the zero floor, and which Context they
     * hand to the helpers; the rest of the sequence is the same.
     */
    @Override
    public final void onClick(View v) {
        double newQuantity;
        switch (mode) {
            case 0:
                double numericAmount;

                // An empty field is first set to "0", so parseDoubleText always has a number to
                // read.
                if (UiHelpers.textEquals(activity.nameInput, "")) {
                    activity.nameInput.setText("0");
                }

                numericAmount = AppUtils.parseDoubleText(activity.nameInput);
                newQuantity = numericAmount - Double.parseDouble(amount);

                // Example: field 5 and amount 2 give 3, written through roundQuantity. Amount 7
                // gives -2, so the field becomes "0" instead of going negative, and an exact 0
                // also takes the else branch.
                if (newQuantity > 0.0) {
                    activity.nameInput.setText(String.valueOf(HelperApp.roundQuantity(context, newQuantity)));
                } else {
                    activity.nameInput.setText("0");
                }

                // This runs after the field is rewritten, so the discounts use the new quantity
                // text rather than the old one. currentUser is dereferenced for its permissions,
                // so it must be non-null before any click.
                HelperApp.applyAutoDiscounts(context,
                        false,
                        activity.nameInput.getText().toString(),
                        discountGroup,
                        clientDiscount,
                        clientPrice,
                        activity.discountInput1,
                        activity.discountInput2,
                        activity.discountInput,
                        activity.discountInput4,
                        activity.codeInput,
                        Wizard_presupuesto_2_pro_p1.client,
                        activity.companyCode,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().p_pedidos_descuento,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento2,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento3,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento4,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento5,
                        product.incremento,
                        product.getBulto());
                // Focus, full selection and the keyboard let the user type straight over the
                // adjusted value.
                activity.nameInput.requestFocus();
                activity.nameInput.selectAll();
                HelperApp.showKeyboard(context, activity.nameInput);

                break;
            // This is the same decrement as mode 0, except that applyAutoDiscounts and
            // showKeyboard receive the activity's application context instead of the stored
            // context.
            case 1:
                if (UiHelpers.textEquals(activity.nameInput, "")) {
                    activity.nameInput.setText("0");
                }

                numericAmount = AppUtils.parseDoubleText(activity.nameInput);
                newQuantity = numericAmount - Double.parseDouble(amount);

                if (newQuantity > 0.0) {
                    activity.nameInput.setText(String.valueOf(HelperApp.roundQuantity(context, newQuantity)));
                } else {
                    activity.nameInput.setText("0");
                }
                HelperApp.applyAutoDiscounts(activity.getApplicationContext(),
                        false,
                        activity.nameInput.getText().toString(),
                        discountGroup,
                        clientDiscount,
                        clientPrice,
                        activity.discountInput1,
                        activity.discountInput2,
                        activity.discountInput,
                        activity.discountInput4,
                        activity.codeInput,
                        Wizard_presupuesto_2_pro_p1.client,
                        activity.companyCode,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().p_pedidos_descuento,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento2,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento3,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento4,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento5,
                        product.incremento,
                        product.getBulto());
                activity.nameInput.requestFocus();
                activity.nameInput.selectAll();
                HelperApp.showKeyboard(activity.getApplicationContext(), activity.nameInput);

                break;
            // The increment path has no zero floor: field 5 and amount 2 give 7 after
            // roundQuantity.
            default:
                if (UiHelpers.textEquals(activity.nameInput, "")) {
                    activity.nameInput.setText("0");
                }

                numericAmount = AppUtils.parseDoubleText(activity.nameInput);
                newQuantity = numericAmount + Double.parseDouble(amount);
                activity.nameInput.setText(String.valueOf(HelperApp.roundQuantity(context, newQuantity)));
                HelperApp.applyAutoDiscounts(activity.getApplicationContext(),
                        false,
                        activity.nameInput.getText().toString(),
                        discountGroup,
                        clientDiscount,
                        clientPrice,
                        activity.discountInput1,
                        activity.discountInput2,
                        activity.discountInput,
                        activity.discountInput4,
                        activity.codeInput,
                        Wizard_presupuesto_2_pro_p1.client,
                        activity.companyCode,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().p_pedidos_descuento,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento2,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento3,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento4,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento5,
                        product.incremento,
                        product.getBulto());
                activity.nameInput.requestFocus();
                activity.nameInput.selectAll();
                HelperApp.showKeyboard(context, activity.nameInput);
        }
    }
}
