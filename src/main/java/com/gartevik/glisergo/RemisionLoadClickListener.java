package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import modelos.ProductMinModel;
import modelos.ProductModel;

/**
 * On confirm, loads every catalog product back into the remission selection and folds the list
 * into ProductMinModel entries with AppUtils.addProductAndSum. It then updates the badge count and
 * opens the remission detail for result with request code 1, passing the client, products, user,
 * order, return receipt, mode, acopio flag and home screen. Finally it tells the user that the
 * original quantities were loaded.
 */
public final class RemisionLoadClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_remision wizard;

    public RemisionLoadClickListener(Wizard_order_2_pro_p1_remision wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A copy is taken, so later changes to selectedProducts leave productsCatalog as they
        // were.
        ArrayList<ProductModel> list = wizard.selectedProducts = new ArrayList<>(wizard.productsCatalog);
        int pos = 0;
        // refreshAdapter gets the same list object as selectedProducts, not another copy.
        wizard.refreshAdapter(list, false);
        ArrayList<ProductMinModel> productos = new ArrayList<>();
        while (wizard.selectedProducts != null && pos < wizard.selectedProducts.size()) {
            ProductModel productModel = wizard.selectedProducts.get(pos);
            // addProductAndSum returns the next position to read, so the loop advances by its
            // result rather than by one.
            pos = AppUtils.addProductAndSum(productModel, productos, pos, 1);

        }
        // Uses selectedProducts as it stands after refreshAdapter, for the badge count.
        wizard.selectedCount = wizard.selectedProducts.size();
        wizard.updateBadge();
        Intent nuevoip = new Intent(wizard, Wizard_order_3_det_remision.class);
        nuevoip.putExtra("cliente", Wizard_order_2_pro_p1_remision.client);
        nuevoip.putParcelableArrayListExtra("productos min", productos);
        nuevoip.putExtra("usuario", Wizard_order_2_pro_p1_remision.user);
        nuevoip.putExtra("pedido", Wizard_order_2_pro_p1_remision.order);
        nuevoip.putExtra("devoluciones", wizard.returnReceipt);
        nuevoip.putExtra("mode", wizard.mode);
        nuevoip.putExtra("isacopio", Wizard_order_2_pro_p1_remision.acopio);
        nuevoip.putExtra("home", wizard.homeScreen);
        wizard.startActivityForResult(nuevoip, 1);
        Toast.makeText(wizard, "Los productos se cargaron con las cantidades originales del comprobante", Toast.LENGTH_LONG).show();
    }
}
