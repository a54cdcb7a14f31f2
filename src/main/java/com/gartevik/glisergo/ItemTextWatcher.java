/*
 * Keeps a product's adicional1 in step with the edit_item field of a layout, flagging that field
 * when it is emptied.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductModel;

public final class ItemTextWatcher implements TextWatcher {
    public final ProductModel product;
    public final LinearLayout layout;
    public final List items;

    public ItemTextWatcher(ProductModel product2, LinearLayout layout2, List list) {
        this.product = product2;
        this.layout = layout2;
        this.items = list;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        LinearLayout linearLayout = this.layout;
        // The text is read from the layout's edit_item field, while s is used only for the empty
        // check.
        String txt = ((EditText) linearLayout.findViewById(R.id.edit_item)).getText().toString();
        this.product.setAdicional1(txt);
        // The error appears only when the fifth entry of items is the string "1"; items must hold
        // at least five entries, with a String at index 4.
        if (s.length() == 0 && ((String) this.items.get(4)).equals("1")) {
            ((EditText) linearLayout.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }
}
