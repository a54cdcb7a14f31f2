/*
 * Text watcher for a quote detail line. After each edit that leaves text, it clears the quantity
 * error if the quantity is positive. It then recomputes the automatic discounts across the five
 * discount fields, using the client, the user's discount permissions and the product's increment
 * and pack size, and marks the first discount field. Empty text is replaced by zero.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class PresupuestoPriceWatcher implements TextWatcher {
    public final Wizard_presupuesto_3_det owner;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductMinModel product;

    public PresupuestoPriceWatcher(Wizard_presupuesto_3_det owner, String discountGroup, double clientDiscount, String clientPrice, ProductMinModel product) {
        this.owner = owner;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // Quantity is read from quantityInput, not from the edited text s.
            double quantityInput = HelperApp.parseDouble(owner.quantityInput, true);
            // Only a positive quantity clears the error; zero or a negative value leaves an
            // existing error in place.
            if (quantityInput > 0) {
                owner.quantityInput.setError(null);
            }
            HelperApp.applyAutoDiscounts(owner.getApplicationContext(), false, owner.quantityInput.getText().toString(), discountGroup, clientDiscount, clientPrice, owner.editText, owner.editText2, owner.editText3, owner.editText4, owner.editText5, owner.client, owner.bonusCode, owner.user.getPermisos().p_pedidos_descuento, owner.user.getPermisos().descuento2, owner.user.getPermisos().descuento3, owner.user.getPermisos().descuento4, owner.user.getPermisos().descuento5, product.incremento, product.getBulto());
            HelperApp.markDiscountField(owner.editText, owner.discountSummary, "1");
        } else {
            // An emptied field becomes "0" and is selected, so the next keystroke overwrites it
            // rather than appending.
            owner.quantityInput.setText("0");
            owner.quantityInput.selectAll();
        }
    }
}
