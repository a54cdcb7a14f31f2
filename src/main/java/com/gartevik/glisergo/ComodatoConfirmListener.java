/*
 * On dialog confirm, selects every product whose number isn't "0" and that isn't yet marked "N",
 * saves the order, then opens Wizard_order_3_det_comodato with a summary list. Each selected
 * product is marked "N" and counted in productCount. Its identifier is recorded in selectedCodes,
 * and the cart badge and adapter items are refreshed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ComodatoConfirmListener implements DialogInterface.OnClickListener {
    public final ProductSelectionFragment wizard;

    public ComodatoConfirmListener(ProductSelectionFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProductSelectionFragment context = wizard;
        for (int i = 0; i < context.products.size(); i++) {
            // Skipping products already marked "N" keeps a second confirm from counting the same
            // product twice.
            if (!context.products.get(i).getNumber().equals("0") && !context.products.get(i).getEnable().equals("N")) {
                context.products.get(i).setEnable("N");
                context.productCount += 1;
                context.selectedCodes.add(context.products.get(i).getIdentificador());
                context.updateCartBadge();
                context.updateItems(context.productAdapter.products, context.products.get(i), false);
            }
        }

        context.productAdapter.notifyDataSetChanged();
        context.saveOrder();

        ArrayList items = new ArrayList<>();
        int index = 0;
        // addProductAndSum returns the next index to read, so the loop ends only once that index
        // reaches the list size; a null list ends it at once.
        while (true) {
            ArrayList<ProductModel> products = context.products;
            if (products == null || index >= products.size()) {
                break;
            }
            index = AppUtils.addProductAndSum(context.products.get(index), items, index, 1);
        }

        Intent intent = new Intent(context, Wizard_order_3_det_comodato.class);
        intent.putExtra("cliente", context.client);
        intent.putParcelableArrayListExtra("productos min", items);
        intent.putExtra("usuario", context.user);
        intent.putExtra("comprobante padre", context.parentVoucher);
        intent.putExtra("mode", context.productMode);
        intent.putExtra("isacopio", context.isAcopio);
        intent.putExtra("home", context.homeMode);
        intent.putExtra("cantidadpaginacion", "1");
        intent.putExtra("orden", "12");
        // The detail screen's result comes back under request code 1.
        context.startActivityForResult(intent, 1);
    }
}
