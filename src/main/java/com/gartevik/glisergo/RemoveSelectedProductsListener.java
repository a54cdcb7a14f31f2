package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import helper.AppDatabase;
import modelos.ProductMinModel;

/**
 * Confirm button of the quote detail's "remove selected" dialog: drops every selected line,
 * updates the per-key totals, then closes the screen when nothing is left or recalculates the
 * totals and leaves selection mode.
 */
public final class RemoveSelectedProductsListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_3_det wizard;

    public RemoveSelectedProductsListener(Wizard_presupuesto_3_det wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A copy is walked because the list itself changes inside the loop.
        ArrayList<ProductMinModel> snapshot = new ArrayList<>(wizard.products);
        for (ProductMinModel product : snapshot) {
            if (product.isSeleccionado()) {
                wizard.products.remove(product);
                String dpaKey = AppDatabase.getInstance(wizard).findDpaPrice(product, wizard.conditionEmpresa, wizard.client);
                if (wizard.amountsByKey.get(dpaKey) != null) {
                    wizard.amountsByKey.put(dpaKey, wizard.amountsByKey.get(dpaKey) - Double.parseDouble(product.getNumber()));
                }
                wizard.quantitiesByCode.put(product.getIdentificador(), 0d);
                wizard.difference -= Double.parseDouble(product.getNumber());
            }
        }
        wizard.applyDiscountUpdates(wizard.products);
        if (wizard.products.size() == 0) {
            wizard.closeWithResult(false);
        } else {
            wizard.refreshTotals(wizard.bonusAmount001, wizard.bonusAmount101, wizard.bonusAmount201, false);
            wizard.setSelectable(false);
        }
    }
}
