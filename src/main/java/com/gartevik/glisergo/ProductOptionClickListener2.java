/*
 * Handles a choice from a product's options dialog on the budget product screen. Index 0 opens the
 * quantity dialog. Index 1 opens the gallery when the screen offers only two options, and the
 * discount dialog otherwise. Index 2 always opens the gallery.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductOptionClickListener2 implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro screen;
    public final String key;
    public final ProductModel product;
    public final ArrayList products;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Wizard_presupuesto_2_pro self = screen;
        ProductModel pedido2 = product;
        switch (which) {
            case 0:
                // The chosen index and the screen itself are passed on along with the key and
                // product.
                self.showProductQuantityDialog(key, product, which, null, screen);
                break;
            case 1:
                // With two options the list has no discount entry, so index 1 is the gallery.
                if (self.optionLabels.length == 2) {
                    self.openGallery(pedido2.getIdentificador(), pedido2.getName());
                } else {
                    self.showDiscountDialog(pedido2.grupo_dto,
                            pedido2.getIdentificador(), pedido2.getName(), pedido2.getCodAlfa(),
                            Double.parseDouble(pedido2.price), pedido2.tipoincremento,
                            pedido2.incremento, pedido2.getBulto(), products);
                }
                break;
            case 2:
                String identificador = pedido2.getIdentificador();
                String name = pedido2.getName();
                self.openGallery(identificador, name);
                break;
        }
    }

    public ProductOptionClickListener2(Wizard_presupuesto_2_pro screen, String key, ProductModel product,
            ArrayList products) {
        this.screen = screen;
        this.key = key;
        this.product = product;
        this.products = products;
    }
}
