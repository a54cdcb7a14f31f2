/*
 * Confirms the selected products of a remision and moves on to its detail screen. It first marks
 * each selected product with a nonzero quantity as confirmed and updates the badge, adapter and
 * saved cart. Then it builds a merged copy of the selection and stores its JSON in the activity's
 * voucher, which is attached to the remision. Finally it starts Wizard_order_3_det_remision with
 * request code 1.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import modelos.ProductMinModel;

public final class ConfirmRemisionListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_remision activity;

    public ConfirmRemisionListener(Wizard_order_2_pro_remision wizardOrder2ProRemision) {
        activity = wizardOrder2ProRemision;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        for (int ix = 0; ix < activity.selectedProducts.size(); ix++) {
            // Both checks are exact string matches. A quantity of "0.0" counts as nonzero, and
            // products already set to "N" are skipped, so confirming again does not count them
            // twice.
            if (!activity.selectedProducts.get(ix).getCantidad().equals("0") && !activity.selectedProducts.get(ix).getEnable().equals("N")) {
                activity.selectedProducts.get(ix).setEnable("N");
                activity.selectedCount++;
                activity.selectedCodes.add(activity.selectedProducts.get(ix).getIdentificador());
                activity.updateBadge();
                activity.updateProductInList(activity.productAdapter.products, activity.selectedProducts.get(ix), false, 1.0, true);
            }
        }
        activity.productAdapter.notifyDataSetChanged();
        activity.saveCartToRemision();
        final ArrayList<ProductMinModel> productsCopia = new ArrayList<>();

        // addProductAndSum returns the next index to process
        for (int ix = 0; activity.selectedProducts != null && ix < activity.selectedProducts.size(); ) {
            ix = AppUtils.addProductAndSum(activity.selectedProducts.get(ix), productsCopia, ix, 1);
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The voucher is filled before remisiones is put into the intent.
        String json = gson.toJson(productsCopia);
        activity.comprobante.json = json;
        activity.remision.setComprobante2Model(activity.comprobante);
        Intent intent = new Intent(activity, Wizard_order_3_det_remision.class);
        intent.putExtra("cliente", activity.client);
        // The receiving screen must read the list under this exact key, space included.
        intent.putParcelableArrayListExtra("productos min", productsCopia);
        intent.putExtra("usuario", activity.usuario);
        intent.putExtra("remisiones", activity.remision);
        intent.putExtra("mode", activity.mode);
        intent.putExtra("isacopio", false);
        intent.putExtra("home", activity.homeIndex);
        intent.putExtra("cantidadpaginacion", "1");
        intent.putExtra("orden", "12");
        activity.startActivityForResult(intent, 1);
    }
}
