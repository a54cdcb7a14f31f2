package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import modelos.ProductMinModel;

/**
 * Confirms a remision. It marks every product with a non-zero quantity as added, saves the cart,
 * and opens the detail step with a compacted copy of the list.
 */
public final class ConfirmRemisionListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_remision activity;

    public ConfirmRemisionListener(Wizard_order_2_pro_remision wizardOrder2ProRemision) {
        activity = wizardOrder2ProRemision;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        for (int ix = 0; ix < activity.products.size(); ix++) {
            // Products already set to "N" are skipped, so a second confirm does not count them
            // again. The quantity is compared as text, so "0.0" counts as non-zero.
            if (!activity.products.get(ix).getCantidad().equals("0") && !activity.products.get(ix).getEnable().equals("N")) {
                activity.products.get(ix).setEnable("N");
                activity.addedCount++;
                activity.addedCodes.add(activity.products.get(ix).getIdentificador());
                activity.updateBadge();
                activity.updateProductInList(activity.adapter.items, activity.products.get(ix), false, 1.0, true);
            }
        }
        activity.adapter.notifyDataSetChanged();
        // The cart is saved after the loop so the stored cart holds every "N" flag.
        activity.saveCartToRemision();
        final ArrayList<ProductMinModel> productsCopia = new ArrayList<>();

        // addProductAndSum returns the next index to process
        for (int ix = 0; activity.products != null && ix < activity.products.size(); ) {
            ix = AppUtils.addProductAndSum(activity.products.get(ix), productsCopia, ix, 1);
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The payload is filled before remisiones is put into the intent.
        String json = gson.toJson(productsCopia);
        activity.payload.json = json;
        activity.remisiones.setPayload(activity.payload);
        Intent intent = new Intent(activity, Wizard_order_3_det_remision.class);
        intent.putExtra("cliente", activity.client);
        intent.putParcelableArrayListExtra("productos min", productsCopia);
        intent.putExtra("usuario", activity.user);
        intent.putExtra("remisiones", activity.remisiones);
        intent.putExtra("mode", activity.mode);
        intent.putExtra("isacopio", false);
        intent.putExtra("home", activity.home);
        intent.putExtra("cantidadpaginacion", "1");
        intent.putExtra("orden", "12");
        // The result returns with request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
