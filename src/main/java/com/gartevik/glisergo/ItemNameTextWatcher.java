/*
 * After each edit of an item's edit_item field, copies its text into the product's adicional1 and
 * refreshes the remision screen's adapter. When the field becomes empty and the fifth entry of
 * fields is "1", the field is marked with an error.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;


import java.util.List;

import modelos.ProductMinModel;

public final class ItemNameTextWatcher implements TextWatcher {
    public final Wizard_order_3_det_remision screen;
    public final ProductMinModel product;
    public final LinearLayout itemLayout;
    /**
     * fields is a raw List. Its element at index 4 is cast to String, so it needs at least five
     * entries and a String in that position.
     */
    public final List fields;

    public ItemNameTextWatcher(Wizard_order_3_det_remision screen, ProductMinModel product, LinearLayout itemLayout, List fields) {
        this.screen = screen;
        this.product = product;
        this.itemLayout = itemLayout;
        this.fields = fields;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String editString = ((EditText) itemLayout.findViewById(R.id.edit_item)).getText().toString();
        product.setAdicional1(editString);
        // The adapter is refreshed before the empty check, so an empty value is still stored on
        // the product.
        screen.adapter.notifyDataSetChanged();
        // The error is only added; the empty value is neither rejected nor undone.
        if (s.length() == 0 && ((String) fields.get(4)).equals("1")) {
            ((EditText) itemLayout.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }
}
