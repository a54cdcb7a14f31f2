/*
 * Copies an item text field into a product as the user types. After each edit it stores the
 * field's text in the product's adicional1 and refreshes the wizard's list adapter so the row
 * shows it. When the field is empty and the item is required, it marks the field with an error.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductMinModel;

public final class ItemNameWatcher implements TextWatcher {

    public final Wizard_order_3_det_comodato wizard;
    public final ProductMinModel product;
    public final LinearLayout layout;
    public final List items;

    public ItemNameWatcher(Wizard_order_3_det_comodato wizard,
                           ProductMinModel product,
                           LinearLayout layout,
                           List items) {
        this.wizard = wizard;
        this.product = product;
        this.layout = layout;
        this.items = items;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        View view = layout;
        // The text is read from the edit_item view inside the layout, not from s, so the layout
        // must contain that view.
        String value = ((EditText) view.findViewById(R.id.edit_item)).getText().toString();
        product.setAdicional1(value);
        wizard.adapter.notifyDataSetChanged();
        // Index 4 flags the field as required.
        if (s.length() == 0 && ((String) items.get(4)).equals("1")) {
            ((EditText) view.findViewById(R.id.edit_item))
                    .setError("Debe ingresar un dato");
        }
    }
}
