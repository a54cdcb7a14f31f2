package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductModel;

/**
 * Copies the text of a product line's input field into the product's first additional
 * field, and flags the field when it is left empty while the flag at index 4 is "1".
 */
public final class ProductFieldTextWatcher implements TextWatcher {

    public final ProductModel model;
    public final LinearLayout layout;
    public final List list;

    public ProductFieldTextWatcher(ProductModel model, LinearLayout layout, List list) {
        this.model = model;
        this.layout = layout;
        this.list = list;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        EditText etField = layout.findViewById(R.id.edit_item);
        String descripcion = etField.getText().toString();
        model.setAdicional1(descripcion);

        if (editable.length() != 0) return;
        if (list.get(4).equals("1")) {
            etField.setError("Debe ingresar un dato");
        }
    }
}
