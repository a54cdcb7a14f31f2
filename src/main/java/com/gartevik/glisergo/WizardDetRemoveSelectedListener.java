/*
 * Dialog confirm handler on Wizard_order_3_det that removes every selected ProductMinModel from
 * items. For each, it subtracts its bulto from the matching pricesByKey entry and from
 * diferenciaDespreaut, and sets its pedidoAmounts entry to 0.0. It then rebuilds the price map
 * from the remaining items and either finishes the wizard when none remain or recalculates totals
 * and calls setSelectable(false).
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import helper.AppDatabase;

import modelos.ProductMinModel;

// Elimina los productos seleccionados y descuenta sus cantidades de los totales.
public final class WizardDetRemoveSelectedListener implements DialogInterface.OnClickListener {

    public final Wizard_order_3_det wizard;

    public WizardDetRemoveSelectedListener(Wizard_order_3_det wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Se recorre una copia porque la lista original se modifica dentro del bucle.
        ArrayList<ProductMinModel> snapshot = new ArrayList<>(wizard.items);
        for (int i = 0; i < snapshot.size(); i++) {
            ProductMinModel productMinModel = snapshot.get(i);
            if (productMinModel.isSeleccionado()) {
                wizard.items.remove(productMinModel);

                final String dpaKey = AppDatabase.getInstance(wizard).findDpaPrice(productMinModel, wizard.condicionEmpresa, wizard.cliente);
                // Only keys already in pricesByKey are reduced; a missing key gets no new entry.
                // For example, an entry of 10 with bulto "4" becomes 6.
                if (wizard.pricesByKey.get(dpaKey) != null){
                    wizard.pricesByKey.put(dpaKey, (wizard.pricesByKey.get(dpaKey) - Double.parseDouble(productMinModel.getBulto())));
                }
                // The amount is set to 0.0 instead of being removed, so the identifier stays in
                // the map.
                wizard.pedidoAmounts.put(productMinModel.getIdentificador(), 0.0);
                // bulto must parse as a number; if it does not, Double.parseDouble throws and the
                // loop stops partway.
                double cantidad = Double.parseDouble(productMinModel.getBulto());
                wizard.diferenciaDespreaut = wizard.diferenciaDespreaut - cantidad;
                wizard.items.remove(productMinModel);
            }
        }
        wizard.refreshPriceMap(wizard.items);
        // An empty list closes the wizard through finishWithResult(false) and skips the
        // recalculation.
        if (wizard.items.size() == 0) {
            wizard.finishWithResult(false);
        } else {
            wizard.recalcTotals(wizard.discountPct1, wizard.discountPct2, wizard.discountPct3, false);
            wizard.setSelectable(false);
        }
    }
}
