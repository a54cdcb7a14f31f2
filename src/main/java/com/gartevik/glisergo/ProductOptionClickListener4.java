/*
 * Acts on the option chosen for a product in the order wizard. Index 0 opens the quantity dialog;
 * what indexes 1 and 2 do depends on how many option labels the wizard shows.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductOptionClickListener4 implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro wizard;
    public final String groupCode;
    public final ProductModel product;
    /**
     * A raw list that is passed unchanged to the discount dialog.
     */
    public final ArrayList selected;

    public ProductOptionClickListener4(Wizard_order_2_pro wizard, String groupCode, ProductModel product, ArrayList selected) {
        this.wizard = wizard;
        this.groupCode = groupCode;
        this.product = product;
        this.selected = selected;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.wizard.showQuantityDialog(this.groupCode, this.product, which, null, this.wizard);
                break;
            case 1:
                // With two labels, index 1 is the gallery. With more, index 1 is the discount
                // dialog and index 2 is the gallery. The price string is parsed with parseDouble,
                // which throws if it is not numeric.
                if (this.wizard.optionLabels.length == 2) {
                    this.wizard.openGallery(this.product.getIdentificador(), this.product.getName());
                }
                else {
                    this.wizard.showDiscountDialog(this.product.grupo_dto, this.product.getIdentificador(), this.product.getName(), this.product.getCodAlfa(), Double.parseDouble(this.product.price), this.product.tipoincremento, this.product.incremento, this.product.getBulto(), this.selected);
                }
                break;
            case 2:
                this.wizard.openGallery(this.product.getIdentificador(), this.product.getName());
                break;
        }
    }
}
