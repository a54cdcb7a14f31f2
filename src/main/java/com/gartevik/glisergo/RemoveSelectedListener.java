/*
 * When the dialog confirms, removes every selected product from the wizard's list and rolls back
 * the quantities each one contributed. It loops over a copy so that removals do not shift the
 * loop. If no products remain, the wizard finishes with a result; otherwise its totals are
 * refreshed and selection mode is turned off.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import helper.AppDatabase;

import modelos.ProductMinModel;

/**
 * Removes the selected products from the list and updates the pending and selected quantities.
 */
public final class RemoveSelectedListener implements DialogInterface.OnClickListener {

    public final Wizard_order_3_det_comodato wizard;

    public RemoveSelectedListener(Wizard_order_3_det_comodato wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Wizard_order_3_det_comodato w = wizard;
        w.modificado = true;
        ArrayList copy = new ArrayList(w.productos);

        for (int i = 0; i < copy.size(); i++) {
            if (((ProductMinModel) copy.get(i)).isSeleccionado()) {
                w.productos.remove(copy.get(i));
                String key = AppDatabase.getInstance(w).findDpaPrice(
                        (ProductMinModel) copy.get(i), w.sufijoEmpresa, w.cliente);
                // Only keys already tracked are adjusted. For example, pending 10 and a product
                // number "3" leave 7, and diferencia also drops by 3 below.
                if (w.pendingQuantities.get(key) != null) {
                    w.pendingQuantities.put(key,
                            (w.pendingQuantities.get(key)
                                    - Double.parseDouble(((ProductMinModel) copy.get(i)).getNumber())));
                }
                // Setting zero instead of removing the entry keeps the identifier in
                // selectedQuantities.
                w.selectedQuantities.put(
                        ((ProductMinModel) copy.get(i)).getIdentificador(), 0.0);

                double number = Double.parseDouble(
                        ((ProductMinModel) copy.get(i)).getNumber());
                w.diferencia -= number;
                w.productos.remove(copy.get(i));
            }
        }

        if (w.productos.size() == 0) {
            w.finishWithResult();
        } else {
            w.refreshTotals(w.bonifica1, w.bonifica2, w.bonifica3, false);
            w.setSelectionMode(false);
        }
    }
}
