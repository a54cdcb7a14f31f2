/*
 * Handles a choice in the product action menu. The label at the chosen position maps to an action
 * that adds the product to an order cart, adds it to a quote cart, or toggles its selection.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import modelos.ProductModel;

public final class ProductActionDialogListener implements DialogInterface.OnClickListener {
    public final Productos screen;
    public final ProductModel product;

    public ProductActionDialogListener(Productos screen, ProductModel product) {
        this.screen = screen;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes screen.menuOptions, so that array must be the one the dialog was built
        // from.
        String selectedOption = screen.menuOptions[which];
        int action;

        switch (selectedOption) {
            case "Agregar a un pedido":
                action = 0;
                break;
            case "Agregar a un presupuesto":
                action = 1;
                break;
            case "Seleccionar":
                action = 2;
                break;
            default:
                // Unknown labels map to -1, which matches no case below, so the click does
                // nothing.
                action = -1;
        }

        switch (action) {
            case 0:
                // make order
                screen.documentType = 1;
                screen.addToCart(product);
                break;
            case 1:
                // make presupuesto
                screen.documentType = 2;
                screen.addToCart(product);
                break;
            case 2:
                // seleccionar
                screen.toggleSelection(product);
                break;
        }
    }
}
