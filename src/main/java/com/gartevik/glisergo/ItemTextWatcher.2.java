/*
 * Keeps a product's adicional1 value in step with an EditText inside a row layout. It marks that
 * field with an error when the text is emptied while the row's flag requires a value. Only
 * afterTextChanged does any work.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductModel;

public final class ItemTextWatcher implements TextWatcher {
    public ItemTextWatcher(final ProductModel product, final LinearLayout layout, final List rowValues) {
        this.product = product;
        this.layout = layout;
        this.rowValues = rowValues;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        final LinearLayout layout = this.layout;
        final EditText editText = (EditText) layout.findViewById(R.id.edit_item);
        final String value = editText.getText().toString();

        // Runs before the emptiness check, so an empty text is passed to setAdicional1 as well.
        this.product.setAdicional1(value);

        if (s.length() != 0) {
            return;
        }

        // Only required fields (flag at index 4) report an empty value
        if (!((String) this.rowValues.get(4)).equals("1")) {
            return;
        }

        final EditText editText2 = (EditText) layout.findViewById(R.id.edit_item);
        editText2.setError("Debe ingresar un dato");
    }

    public final ProductModel product;
    public final LinearLayout layout;
    public final List rowValues;
}
