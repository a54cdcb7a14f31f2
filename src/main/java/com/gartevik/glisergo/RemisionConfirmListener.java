/*
 * Confirms the products chosen for a remission and moves on to the detail step. Each selected
 * product with a number other than "0" that is still enabled is set to "N", counted, and its
 * identifier recorded. The badge is then updated and the product is put into the current adapter's
 * list. Next the adapter is refreshed and a minimal product list is built. That list is stored on
 * the shared static order, and the order is serialized to JSON in returnReceipt. Last,
 * Wizard_order_3_det_remision starts for a result with request code 1, carrying the client,
 * products, user, order, receipt and flags as extras.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import com.google.gson.Gson;

import modelos.ProductMinModel;

public final class RemisionConfirmListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_remision remisionWizard;

    public RemisionConfirmListener(final Wizard_order_2_pro_p1_remision remisionWizard) {
        this.remisionWizard = remisionWizard;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (remisionWizard.selectedProducts.size() > 0) {
            for (int j = 0; j < remisionWizard.selectedProducts.size(); j++) {
                // A product already marked "N" was counted before, so skipping it keeps a second
                // confirm from adding it again. A product whose number is "0" is also skipped.
                if (remisionWizard.selectedProducts.get(j).getNumber().equals("0") || remisionWizard.selectedProducts.get(j).getEnable().equals("N")) {
                    continue;
                }
                remisionWizard.selectedProducts.get(j).setEnable("N");
                remisionWizard.selectedCount += 1;
                remisionWizard.selectedCodes.add(remisionWizard.selectedProducts.get(j).getIdentificador());
                remisionWizard.updateBadge();
                remisionWizard.replaceOrAddProduct(Wizard_order_2_pro_p1_remision.currentAdapter().products, remisionWizard.selectedProducts.get(j), false);
            }
        }
        Wizard_order_2_pro_p1_remision.productAdapter.notifyDataSetChanged();
        final ArrayList<ProductMinModel> productMinimal = new ArrayList<>();
        int y = 0;
        // The loop moves on only through the index that addProductAndSum returns. The null check
        // stops it when there is no selection.
        while (remisionWizard.selectedProducts != null && y < remisionWizard.selectedProducts.size()) {
            // Devuelve el índice del siguiente producto a procesar
            y = AppUtils.addProductAndSum(remisionWizard.selectedProducts.get(y), productMinimal, y, 1);
        }
        // The minimal products must be set on the order before the Gson call below, so the JSON
        // and the "pedido" extra include them.
        Wizard_order_2_pro_p1_remision.order.productMinModel = productMinimal.toArray(new ProductMinModel[productMinimal.size()]);
        remisionWizard.returnReceipt.json = new Gson().toJson(Wizard_order_2_pro_p1_remision.order);
        final Intent intent = new Intent(remisionWizard, Wizard_order_3_det_remision.class);
        intent.putExtra("cliente", Wizard_order_2_pro_p1_remision.client);
        intent.putParcelableArrayListExtra("productos min", productMinimal);
        intent.putExtra("usuario", Wizard_order_2_pro_p1_remision.user);
        intent.putExtra("pedido", Wizard_order_2_pro_p1_remision.order);
        intent.putExtra("devoluciones", remisionWizard.returnReceipt);
        intent.putExtra("mode", remisionWizard.mode);
        intent.putExtra("isacopio", Wizard_order_2_pro_p1_remision.acopio);
        intent.putExtra("home", remisionWizard.homeScreen);
        remisionWizard.startActivityForResult(intent, 1);
    }
}
