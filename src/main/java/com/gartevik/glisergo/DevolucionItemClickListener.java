package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductModel;

/**
 * Handles the options shown for a product in the devolucion screen: add it to the devolucion list
 * or open the product image gallery.
 */
public final class DevolucionItemClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion devolucion;
    public final ProductModel product;

    public DevolucionItemClickListener(Wizard_order_2_pro_devolucion devolucion, ProductModel product) {
        this.devolucion = devolucion;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Option 0 adds the product, option 1 opens the gallery, and any other index is ignored.
        if (which == 0) {
            // The value is reset to its initial amount on every selection, even if the product was
            // already added.
            product.setNumber(product.getNumberorigin());
            // addedCodes keeps a product from being counted twice. The counter and the "N"
            // status change only on the first add.
            if (!devolucion.addedCodes.contains(product.getCode())) {
                devolucion.cartCount++;
                devolucion.addedCodes.add(product.getCode());
                devolucion.updateBadge();
                product.setEnable("N");
            }
            // The item is refreshed whether or not it was newly added.
            devolucion.replaceOrAddProduct(devolucion.selectedProducts, product, true);
        } else if (which == 1) {
            String codigo = product.getCode();
            String name = product.getName();
            // The gallery opens only when a network is available; otherwise only a short toast is
            // shown.
            if (HelperApp.isOnline(devolucion, true)) {
                Intent intent = new Intent(devolucion, GalleryActivity.class);
                intent.putExtra("cliente", devolucion.cliente);
                intent.putExtra("usuario", devolucion.usuario);
                intent.putExtra("codigo", codigo);
                intent.putExtra("name", name);
                intent.putExtra("modoproductos", devolucion.mode);
                intent.putExtra("operacion", 6);
                devolucion.startActivity(intent);
            } else {
                Toast.makeText(devolucion, devolucion.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
