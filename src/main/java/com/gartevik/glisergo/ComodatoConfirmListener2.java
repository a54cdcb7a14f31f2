/*
 * Confirms the comodato product dialog in two passes over wizard.products. The first pass takes
 * each product whose number is not "0" and whose enable flag is not "N": it sets the flag to "N",
 * counts the product, records its identifier, refreshes the badge and updates the current page's
 * list. After that the list adapter is notified and the comodato is saved. The second pass folds
 * the products into productosMinimos through AppUtils.addProductAndSum, and then
 * Wizard_order_3_det_comodato starts with the client, user, parent voucher, mode, acopio flag and
 * home index as extras.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

// Marca como agregados los productos con cantidad y pasa al detalle del comodato.
public final class ComodatoConfirmListener2 implements android.content.DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_comodato wizard;

    public ComodatoConfirmListener2(Wizard_order_2_pro_p1_comodato w) { this.wizard = w; }

    @Override public final void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < wizard.products.size(); i++) {
            // Setting enable to "N" makes a product fail this test on a later confirmation, so
            // addedCount and addedCodes do not grow twice for the same product.
            if (!wizard.products.get(i).getNumber().equals("0") && !wizard.products.get(i).getEnable().equals("N")) {
                wizard.products.get(i).setEnable("N");
                wizard.addedCount++;
                wizard.addedCodes.add(wizard.products.get(i).getIdentificador());
                wizard.updateBadge();
                wizard.updateItems(Wizard_order_2_pro_p1_comodato.currentPageAdapter().products, wizard.products.get(i), false);
            }
        }
        Wizard_order_2_pro_p1_comodato.productAdapter.notifyDataSetChanged();
        wizard.saveComodato();
        ArrayList productosMinimos = new ArrayList<>();
        // addProductAndSum devuelve el índice con el que sigue el recorrido.
        for (int i = 0; wizard.products != null && i < wizard.products.size(); ) {
            i = AppUtils.addProductAndSum(wizard.products.get(i), productosMinimos, i, 1);
        }
        Intent intent = new Intent(wizard, Wizard_order_3_det_comodato.class);
        intent.putExtra("cliente", Wizard_order_2_pro_p1_comodato.client);
        intent.putParcelableArrayListExtra("productos min", productosMinimos);
        intent.putExtra("usuario", Wizard_order_2_pro_p1_comodato.user);
        intent.putExtra("comprobante padre", Wizard_order_2_pro_p1_comodato.comodato);
        intent.putExtra("mode", wizard.modo);
        intent.putExtra("isacopio", Wizard_order_2_pro_p1_comodato.acopio);
        intent.putExtra("home", wizard.homeIndex);
        // The activity starts with request code 1, so its result comes back to wizard under that
        // code.
        wizard.startActivityForResult(intent, 1);
    }
}
