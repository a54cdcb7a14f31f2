/*
 * Confirms removal of a product from the remision order. It marks the order as changed and
 * subtracts the product's quantity from the running total for its DPA price code. It then zeroes
 * the product's discount entry, lowers discountDifference and removes the product. If the list is
 * now empty it returns the result; otherwise it reapplies discounts for that code.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.HashMap;

import helper.AppDatabase;

import modelos.ProductMinModel;

public final class RemoveItemClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_3_det_remision wizard;
    public final ProductMinModel product;

    public RemoveItemClickListener(Wizard_order_3_det_remision wizard, ProductMinModel product) {
        this.wizard = wizard;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        wizard.hasChanges = true;
        AppDatabase db = AppDatabase.getInstance(wizard);
        String despreautSqlFilter = wizard.despreautSqlFilter;
        ProductMinModel product = this.product;
        String code = db.findDpaPrice(product.getDpa(), despreautSqlFilter, wizard.client);
        // Only codes that already have a total are adjusted; for example, a total of 10 with
        // number "3" becomes 7.
        if (wizard.quantityByCode.get(code) != null) {
            HashMap<String, Double> quantityByCode = wizard.quantityByCode;
            quantityByCode.put(code, quantityByCode.get(code) - Double.parseDouble(product.getNumber()));
        }

        wizard.discountIdMap.put(product.getIdentificador(), 0.0);
        double oldNumber = Double.parseDouble(product.getNumber());
        wizard.discountDifference -= oldNumber;
        // The product is removed only after its quantity has been taken out of both totals, so the
        // totals match the remaining list.
        wizard.products.remove(product);
        if (wizard.products.size() == 0) {
            wizard.returnResult();
        } else {
            wizard.applyDiscountsFromResult(code);
        }
    }
}
