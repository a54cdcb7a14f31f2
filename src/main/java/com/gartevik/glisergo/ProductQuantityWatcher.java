/*
 * TextWatcher on the quantity input of a Wizard_order_3_det_remision screen that acts only in
 * afterTextChanged. Each change caps the digits after the decimal point with the wizard's
 * quantityFieldIndex counter and reapplies automatic discounts to the five dto inputs through
 * HelperApp. When the quantity has a value, it also recomputes the final price shown in
 * tvPrecioFinal. The discount group, client discount, client price, product and view are fixed
 * when the watcher is built.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

import modelos.ProductMinModel;

import adaptadores.UiHelpers;

public final class ProductQuantityWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // The quantity is read from wizard.quantityInput, not from s, and the discount and
            // price calls below use this text.
            String quantity = wizard.quantityInput.getText().toString();
            char character = UiHelpers.charFromEditableEnd(s, 1, quantity);
            if (character == '.') wizard.quantityFieldIndex = 0;
            // Decimal count: "3." gives index 1, "3.5" gives 2, and "3.55" locks the length at 4
            // and gives 3, so two decimals fit. A new '.' only resets the counter and leaves any
            // earlier length lock in place.
            if ((wizard.quantityFieldIndex >= 0) && (quantity.contains("."))) {
                if (wizard.quantityFieldIndex == 2)
                    wizard.quantityInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(s.length())});
                wizard.quantityFieldIndex++;
            }
            // Discounts are applied on every non-empty change, before the price update, using the
            // user's permission flags and the product's incremento and bulto.
            HelperApp.applyAutoDiscounts(
                wizard.getApplicationContext(),
                false,
                quantity,
                discountGroup,
                clientDiscount,
                clientPrice,
                wizard.dto1Input,
                wizard.dto2Input,
                wizard.dto3Input,
                wizard.dto4Input,
                wizard.dto5Input,
                wizard.client,
                wizard.companyId,
                wizard.user.getPermisos().p_pedidos_descuento,
                wizard.user.getPermisos().descuento2,
                wizard.user.getPermisos().descuento3,
                wizard.user.getPermisos().descuento4,
                wizard.user.getPermisos().descuento5,
                product.incremento,
                product.getBulto()
            );
            boolean quantityIsValid = HelperApp.hasValue(wizard.quantityInput);
            // The final price is recomputed only when HelperApp.hasValue accepts the field, and it
            // uses the parsed quantity and the wizard's bonusPercent.
            if (quantityIsValid) {
                HelperApp.updateFinalPrice(
                    wizard,
                    product,
                    wizard.client,
                    wizard.companyId,
                    (TextView) view.findViewById(R.id.tvPrecioFinal),
                    AppUtils.parseDoubleText(wizard.quantityInput),
                    wizard.bonusPercent,
                    wizard.dto1Input,
                    wizard.dto2Input,
                    wizard.dto3Input,
                    wizard.dto4Input,
                    wizard.dto5Input
                );
            }
        } else {
            // An emptied field still reapplies discounts with quantity "0", but the final price is
            // not recomputed, so tvPrecioFinal keeps its last text.
            HelperApp.applyAutoDiscounts(
                wizard.getApplicationContext(),
                false,
                "0",
                discountGroup,
                clientDiscount,
                clientPrice,
                wizard.dto1Input,
                wizard.dto2Input,
                wizard.dto3Input,
                wizard.dto4Input,
                wizard.dto5Input,
                wizard.client,
                wizard.companyId,
                wizard.user.getPermisos().p_pedidos_descuento,
                wizard.user.getPermisos().descuento2,
                wizard.user.getPermisos().descuento3,
                wizard.user.getPermisos().descuento4,
                wizard.user.getPermisos().descuento5,
                product.incremento,
                product.getBulto()
            );
        }
    }

    /**
     * The view must contain R.id.tvPrecioFinal, because the price label is looked up there on each
     * price update.
     */
    public ProductQuantityWatcher(Wizard_order_3_det_remision wizard, String discountGroup, double clientDiscount, String clientPrice, ProductMinModel product, View view) {
        this.wizard = wizard;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
        this.view = view;
    }

    public final Wizard_order_3_det_remision wizard;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductMinModel product;
    public final View view;
}
