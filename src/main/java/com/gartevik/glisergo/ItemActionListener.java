/*
 * Handles a pick from the product options list of CargaRapidaActivity. The chosen label decides
 * whether the product's quantity dialog or its discount dialog opens. The discount dialog uses the
 * discounts list kept since construction.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ItemActionListener implements DialogInterface.OnClickListener {
    public final CargaRapidaActivity activity;
    public final String action;
    public final ProductModel product;
    public final ArrayList discounts;

    public ItemActionListener(CargaRapidaActivity activity, String action, ProductModel product, ArrayList discounts) {
        this.activity = activity;
        this.action = action;
        this.product = product;
        this.discounts = discounts;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The switch matches on option labels, so these strings must equal the entries in
        // activity.dialogoitems exactly; an unmatched label does nothing.
        switch (activity.dialogoitems[i]) {
            case "Modificar Cantidad y Descuentos":
                activity.showQuantityDialog(action, product, i, null, activity);
                break;

            case "Duplicar Producto":
                // Duplicating opens the same quantity dialog with 1 passed as cantidad.
                int cantidad = 1;
                activity.showQuantityDialog(action, product, cantidad, null, activity);
                break;

            case "Ver Descuentos":
                // The price string goes through Double.parseDouble, which throws
                // NumberFormatException for non-numeric text and NullPointerException for null.
                activity.showDiscountDialog(
                        product.grupo_dto,
                        product.getIdentificador(),
                        product.getName(),
                        product.getCodAlfa(),
                        Double.parseDouble(product.price),
                        product.tipoincremento,
                        product.incremento, product.getBulto(),
                        discounts
                );
                break;
        }

    }
}
