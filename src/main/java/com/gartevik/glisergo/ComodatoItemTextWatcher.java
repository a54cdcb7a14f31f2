/*
 * After each edit, copies the text of the layout's edit_item field into the product's adicional1.
 * It marks the field with an error when the edit leaves it empty and the item is flagged as
 * required.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductModel;

// Saves the item text into the product and flags it when it is required but empty
public final class ComodatoItemTextWatcher implements TextWatcher {
    public final LinearLayout layout;
    /**
     * Only element 4 is read, and a value of "1" there makes the item required, so the list must
     * hold at least five entries.
     */
    public final List fields;
    public final ProductModel product;

    public ComodatoItemTextWatcher(ProductModel product, LinearLayout layout, List fields) {
        this.product = product;
        this.layout = layout;
        this.fields = fields;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Stored even when empty, so clearing the field also clears adicional1.
        String item = ((EditText) layout.findViewById(R.id.edit_item)).getText().toString();
        product.setAdicional1(item);
        if (s.length() == 0 && fields.get(4).equals("1")) {
            ((EditText) layout.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }
}
