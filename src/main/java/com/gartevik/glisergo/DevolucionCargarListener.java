/*
 * Answers the dialog button by loading the document's products into the cart unchanged and
 * updating the pager and the badge. It then opens Wizard_order_3_det, passing the customer, user,
 * order, devolucion and mode data as intent extras. Last, it shows a toast saying the original
 * quantities were loaded.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;

import modelos.ProductModel;

public final class DevolucionCargarListener implements DialogInterface.OnClickListener {

    public final Wizard_order_2_pro_p1_devolucion wizard;

    public DevolucionCargarListener(Wizard_order_2_pro_p1_devolucion wizard) {
        this.wizard = wizard;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Copies pedidoProducts, so later changes to the cart leave the source list untouched.
        wizard.cartProducts = new ArrayList<>(wizard.pedidoProducts);
        wizard.refreshPager(wizard.cartProducts, false);
        ArrayList<ProductModel> productos = new ArrayList<>();
        // addProductAndSum returns the next index to read, which moves the loop forward. The loop
        // stops once that index reaches the cart size. It builds productos from an empty list.
        int x = 0;
        while (wizard.cartProducts != null
                && x < wizard.cartProducts.size()) {
            x = AppUtils.addProductAndSum(
                    wizard.cartProducts.get(x),
                    productos, x, 1);
        }
        // Counts cart entries, not the entries added to productos.
        wizard.selectedCount = wizard.cartProducts.size();
        wizard.updateBadge();
        Intent b = new Intent(wizard, Wizard_order_3_det.class);
        // customer, user, order and acopioMode are static fields of the wizard class. devolucion,
        // mode and homeScreen come from this instance.
        b.putExtra("cliente",
                Wizard_order_2_pro_p1_devolucion.customer);
        // The cast lets the list go out as a Parcelable extra, so its ProductModel elements have
        // to be Parcelable when the extra is written.
        b.putParcelableArrayListExtra("productos min",
                (ArrayList<? extends Parcelable>) productos);
        b.putExtra("usuario",
                Wizard_order_2_pro_p1_devolucion.user);
        b.putExtra("pedido",
                Wizard_order_2_pro_p1_devolucion.order);
        b.putExtra("devoluciones",
                wizard.devolucion);
        b.putExtra("mode", wizard.mode);
        b.putExtra("isacopio",
                Wizard_order_2_pro_p1_devolucion.acopioMode);
        b.putExtra("home",
                wizard.homeScreen);
        b.putExtra("fromdevolucion", true);
        // Request code 1 marks this launch when the result comes back to the wizard.
        wizard.startActivityForResult(b, 1);
        Toast.makeText(
                wizard,
                "Los productos se cargaron con las cantidades originales del comprobante",
                Toast.LENGTH_LONG).show();
    }
}
