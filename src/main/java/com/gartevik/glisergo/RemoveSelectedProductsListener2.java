/*
 * On confirmation, removes every selected product from the remision activity's list and reverses
 * what it contributed. A snapshot copy drives the loop, so removing from activity.products does
 * not shift the indexes being walked. For each removed item, its quantity is subtracted from the
 * quantityByCode entry for its price key, when one exists, and from discountDifference. Its entry
 * in discountIdMap is set to 0. Afterwards the discounts are refreshed, and the activity either
 * returns its result when the list is empty or recalculates and redraws its totals.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import helper.AppDatabase;

import modelos.ProductMinModel;

public final class RemoveSelectedProductsListener2 implements DialogInterface.OnClickListener {
    public final Wizard_order_3_det_remision activity;

    public RemoveSelectedProductsListener2(Wizard_order_3_det_remision activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is set before any removal, even if no product turns out to be selected.
        activity.hasChanges = true;

        // remove selected items from the list
        ArrayList<ProductMinModel> productsCopy = new ArrayList<>(activity.products);

        // update discount difference and quantity changes
        for (int i = 0; i < productsCopy.size(); i++) {
            // The item is read from the snapshot, so it stays available after being removed from
            // the live list.
            ProductMinModel current = productsCopy.get(i);

            if (current.isSeleccionado()) {
                activity.products.remove(productsCopy.get(i));
                // The key comes from AppDatabase.findDpaPrice, using the activity's
                // despreautSqlFilter and client.
                String itemKey = AppDatabase.getInstance(activity).findDpaPrice(productsCopy.get(i),
                        activity.despreautSqlFilter,
                        activity.client);

                // Keys with no entry are skipped, so no new entries are created. Example: an entry
                // of 10 and an item number of "3" leave 7.
                if (activity.quantityByCode.get(itemKey) != null) {
                    double currentValue = activity.quantityByCode.get(itemKey);
                    // getNumber must hold numeric text, or Double.parseDouble throws
                    // NumberFormatException.
                    double quantity = Double.parseDouble(productsCopy.get(i).getNumber());

                    double newValue = currentValue - quantity;

                    activity.quantityByCode.put(itemKey, newValue);


                }

                activity.discountIdMap.put(productsCopy.get(i).getIdentificador(), 0.0);

                // discountDifference drops by each removed item's quantity. Example: 5 with
                // removed items of 2 and 1 ends at 2.
                double currentValue = activity.discountDifference;
                double quantity = Double.parseDouble(productsCopy.get(i).getNumber());

                double newValue = currentValue - quantity;

                activity.discountDifference = newValue;

                activity.products.remove(productsCopy.get(i));
            }
        }

        // Discounts are recomputed from the remaining products only.
        activity.refreshDiscounts(activity.products);

        // An emptied list hands control back through returnResult. Otherwise totals are
        // recalculated with bonusPercent and then redrawn.
        if (activity.products.size() == 0) {
            activity.returnResult();
        } else {
            activity.recalculateTotals(activity.bonusPercent, false);
            activity.refreshTotals(false);
        }
    }
}
