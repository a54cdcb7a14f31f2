/*
 * Acts on a choice in a product options list by its position. 0 opens the product dialog and 2
 * opens the gallery. 1 depends on how many dialogOptions the presenter has.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductOptionClickListener3 implements DialogInterface.OnClickListener {
    public final ProductSelectionFragment presenter;
    public final ProductModel product;
    public final ArrayList selected;
    public final String code;

    public ProductOptionClickListener3(ProductSelectionFragment presenter, String code, ProductModel product, ArrayList selected) {
        this.presenter = presenter;
        this.code = code;
        this.product = product;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface item, int which) {
        ProductSelectionFragment presenter1 = presenter;
        ProductModel product1 = product;

        // Positions above 2 do nothing.
        switch (which) {
            case 0: {
                presenter1.showProductDialog(code, product1, which, null);

                break;

            }
            case 1: {
                // With exactly two options, position 1 opens the gallery. Otherwise it opens the
                // discount dialog, which gets the product's text price parsed as a double, its
                // increment and bulto data, and the selected list.
                if (presenter.dialogOptions.length == 2) {
                    presenter1.openGallery(product1.getIdentificador(), product1.getName());

                    break;
                }

                presenter1.showDiscountDialog(product1.grupo_dto, product1.getIdentificador(), product1.getName(), product1.getCodAlfa(), Double.parseDouble(product1.price), product1.tipoincremento, product1.incremento, product1.getBulto(), selected);


                break;
            }

            case 2: {
                presenter1.openGallery(product1.getIdentificador(), product1.getName());

                break;
            }

        }

    }
}
