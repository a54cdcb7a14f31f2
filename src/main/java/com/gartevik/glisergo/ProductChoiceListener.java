/*
 * Routes the choice from a product's option dialog by item position. Position 0 opens the quantity
 * dialog and 2 opens the gallery. Position 1 depends on the wizard's column layout, and any other
 * position is ignored.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import modelos.ProductModel;

/**
 * Handles the choice made in a product's option dialog.
 */
public final class ProductChoiceListener implements DialogInterface.OnClickListener {

    public final Wizard_presupuesto_2_pro_p1 wizard;
    public final String key;
    public final ProductModel product;
    public final ArrayList options;

    public ProductChoiceListener(Wizard_presupuesto_2_pro_p1 wizard,
                                 String key,
                                 ProductModel product,
                                 ArrayList options) {
        this.wizard = wizard;
        this.key = key;
        this.product = product;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                wizard.showQuantityDialog(key, product, which, null, wizard);
                break;
            case 1:
                // With exactly two column titles, item 1 opens the gallery, as item 2 does.
                // Otherwise it opens the price dialog with the product's pricing fields.
                if (wizard.columnTitles.length == 2) {
                    wizard.openGallery(product.getIdentificador(), product.getName());
                } else {
                    // product.price is parsed here, so a non-numeric price throws
                    // NumberFormatException before the dialog opens.
                    wizard.showPriceDialog(product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(),
                            Double.parseDouble(product.price), product.tipoincremento, product.incremento, product.getBulto(), options);
                }
                break;
            case 2:
                wizard.openGallery(product.getIdentificador(), product.getName());
                break;
            default:
                break;
        }
    }
}
