/*
 * On every edit, copies the current text of the edit_item field inside the given layout into the
 * product's first additional value. If the edit left the text empty and the item's settings mark
 * it as required, the field shows an error. The before and on-change callbacks are empty.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductModel;

// Listener que sincroniza el texto del adicional con su ProductModel.
public final class ItemTextWatcher implements TextWatcher {
    public final ProductModel producto;
    public final LinearLayout parent;
    /**
     * Raw list of item settings; entry 4 is read as a String, and "1" makes the field required.
     */
    public final List valores;

    public ItemTextWatcher(ProductModel producto, LinearLayout parent, List valores) {
        this.producto = producto;
        this.parent = parent;
        this.valores = valores;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Reads the field from the layout rather than from s, so the model receives the whole
        // current text.
        String itemval = ((EditText) parent.findViewById(R.id.edit_item)).getText().toString();
        producto.setAdicional1(itemval);
        // The error is only set and never cleared here; typing new text relies on the widget's own
        // behaviour to remove it.
        if (s.length() == 0 && ((String) valores.get(4)).equals("1")) {
            ((EditText) parent.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
