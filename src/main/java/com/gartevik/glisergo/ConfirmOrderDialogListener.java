/*
 * Click handler for a dialog of Wizard_presupuesto_2_pro_p1. It marks each selected product whose
 * number is not "0" and whose enable is not yet "N" as added, updating the badge, the code list
 * and the product list. It then refreshes the shared adapter, saves the quote and opens
 * Wizard_presupuesto_3_det for a result with request code 1.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ConfirmOrderDialogListener implements DialogInterface.OnClickListener{

    public final Wizard_presupuesto_2_pro_p1 activity;

    public ConfirmOrderDialogListener(Wizard_presupuesto_2_pro_p1 activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < activity.selectedProducts.size(); i++) {
            // Entries already set to "N" are skipped, so confirming again does not count the same
            // product twice in badgeCount.
            if (!activity.selectedProducts.get(i).getNumber().equals("0") && !activity.selectedProducts.get(i).getEnable().equals("N")) {
                activity.selectedProducts.get(i).setEnable("N");
                activity.badgeCount++;
                activity.codigosAgregados.add(activity.selectedProducts.get(i).getIdentificador());
                activity.updateBadge();
                activity.actualizarProductos(Wizard_presupuesto_2_pro_p1.getAdaptadorProductos().products,activity.selectedProducts.get(i),false);
            }
        }
        Wizard_presupuesto_2_pro_p1.productAdapter.notifyDataSetChanged();
        activity.savePresupuesto();

        //Cambiar pagina
        int count = 0;
        ArrayList<ProductModel> productosMin = new ArrayList<>();

        while (activity.selectedProducts != null && count < activity.selectedProducts.size()) {
            // count advances by the value that AppUtils.addProductAndSum returns, and the loop
            // ends once count reaches the list size.
            count = AppUtils.addProductAndSum(activity.selectedProducts.get(count), productosMin, count, 1);
        }

        final Intent intent = new Intent(activity, Wizard_presupuesto_3_det.class);
        intent.putExtra("cliente", Wizard_presupuesto_2_pro_p1.client);
        intent.putExtra("usuario", Wizard_presupuesto_2_pro_p1.currentUser);
        intent.putExtra("mode", activity.keyword);
        intent.putExtra("home",activity.homeFlag);
        activity.startActivityForResult(intent, 1);

    }
}
