/*
 * Applies the option picked from a catalogue product's action list to that product. It either
 * toggles it in the cart, or sets the order type and kind for an order or a quote and then adds
 * it.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import modelos.ProductModel;

/** Click listener for the long-press menu on a product row in the catalogue. */
public final class ProductActionClickListener implements DialogInterface.OnClickListener {

    public final ProductosCatalogo catalog;
    public final String[] options;
    public final ProductModel product;

    public ProductActionClickListener(ProductosCatalogo catalog, String[] options, ProductModel product) {
        this.catalog = catalog;
        this.options = options;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the options array, so this must be the same array, in the same order, as
        // the one shown in the dialog.
        String selectedOption = this.options[which];
        // Labels are matched exactly. "Seleccionar" and "Quitar" both toggle, and a label not
        // listed does nothing.
        switch (selectedOption) {
            case "Seleccionar":
            case "Quitar":
                catalog.toggleProductInCart(this.product);
                break;
            case "Agregar a un pedido":
                // The type and kind are set before adding: 0 and 1 for an order, 1 and 2 for a
                // quote.
                catalog.orderType = 0;
                catalog.orderKind = 1;
                catalog.addProductToCart(this.product);
                break;
            case "Agregar a un presupuesto":
                catalog.orderType = 1;
                catalog.orderKind = 2;
                catalog.addProductToCart(this.product);
                break;
        }
    }
}
