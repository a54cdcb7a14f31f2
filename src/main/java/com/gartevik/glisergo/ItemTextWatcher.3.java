/*
 * Keeps a product's adicional1 in step with the edit_item field of a row layout, and flags an
 * empty entry when the row's settings require one.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductModel;

public final class ItemTextWatcher implements TextWatcher {
    public final ProductModel model;
    public final LinearLayout layout;
    public final List list;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editableText) {
        View view = layout;
        String value = ((EditText) view.findViewById(R.id.edit_item)).getText().toString();
        // The text is read from the layout's edit_item view, not from the Editable, and stored on
        // every change, including an empty one.
        model.setAdicional1(value);
        // Element 4 of list must be a String. A value of "1" marks the field as required, so an
        // emptied field gets an error.
        if (editableText.length() == 0 && ((String) list.get(4)).equals("1")) {
            ((EditText) view.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }

    public ItemTextWatcher(ProductModel productModel, LinearLayout linearLayout, List list) {
        model = productModel;
        layout = linearLayout;
        this.list = list;
    }
}
