/*
 * Option-dialog handler for one product in the comodato wizard. The code and product are fixed at
 * construction, so each product shown needs its own listener.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import modelos.ProductModel;

/**
 * Item 0 opens the product's quantity dialog. Item 1 opens the product's gallery (its identifier
 * and name). Other indexes do nothing.
 */
public final class ProductOptionsListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_comodato activity;
    public final String code;
    public final ProductModel product;

    public ProductOptionsListener(Wizard_order_2_pro_p1_comodato activity, String code, ProductModel product) {
        this.activity = activity;
        this.code = code;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Wizard_order_2_pro_p1_comodato t = activity;
        ProductModel product = this.product;

        switch (which) {
            case 0:
                // which is always 0 in this branch, so the quantity dialog receives 0 as its third
                // argument and null as its fourth.
                t.mostrarDialogoCantidad(code, product, which, null);
                break;

            case 1:
                // product is dereferenced here, so it must be non-null for item 1. Item 0 only
                // passes it on.
                t.openGallery(product.getIdentificador(), product.getName());
                break;
        }
    }
}
