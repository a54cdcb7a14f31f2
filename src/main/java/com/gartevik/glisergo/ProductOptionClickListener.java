/*
 * Sends a choice from a product options list to the wizard by item index. Index 0 opens the
 * quantity dialog for the product. Index 1 opens the gallery when the wizard's dialogOptions has
 * exactly two entries, and otherwise opens the discounts dialog with the product's pricing data.
 * Index 2 opens the gallery. Any other index does nothing.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductOptionClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1 wizard;
    public final String label;
    public final ProductModel product;
    public final ArrayList selected;

    public ProductOptionClickListener(Wizard_order_2_pro_p1 wizard, String label, ProductModel product, ArrayList selected) {
        this.wizard = wizard;
        this.label = label;
        this.product = product;
        this.selected = selected;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            ProductModel product = this.product;
            if (which != 1) {
                if (which == 2) {
                    String code = product.getIdentificador();
                    String name = product.getName();
                    this.wizard.openGallery(code, name);
                }
            } else {
                Wizard_order_2_pro_p1 wizard = this.wizard;
                // In a two-entry menu the gallery sits at index 1, so this runs the same action
                // that index 2 runs in a longer menu.
                if (wizard.dialogOptions.length == 2) {
                    wizard.openGallery(product.getIdentificador(), product.getName());
                } else {
                    // The price is held as a string and parsed here, so a non-numeric value throws
                    // NumberFormatException.
                    wizard.showDiscountsDialog(product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(), Double.parseDouble(product.price), product.tipoincremento, product.incremento, product.getBulto(), selected);
                }
            }
            return;
        }
        Wizard_order_2_pro_p1 wizard = this.wizard;
        // Here which is always 0, and the wizard is passed both as the receiver and as the last
        // argument.
        wizard.showProductQuantityDialog(label, this.product, which, null, wizard);
    }
}
