/*
 * After every change, copies the text of the edit_item EditText inside layout into product's
 * adicional1, so the model follows the field as the user types. When the edited text becomes empty
 * and entry 4 of fields is "1", an error is set on that same EditText.
 */
package com.gartevik.glisergo;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductMinModel;

// TextWatcher del item de productosMin: guarda el texto en el modelo y marca error
// si queda vacío y el campo es obligatorio.
public final class ProductMinTextWatcher implements android.text.TextWatcher {
    public final ProductMinModel product;
    public final LinearLayout layout;
    public final List fields;

    public ProductMinTextWatcher(ProductMinModel p, LinearLayout l, List fields) {
        this.product = p; this.layout = l; this.fields = fields;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public final void afterTextChanged(android.text.Editable editable) {
        android.view.View pLay = layout;
        String textAdd = ((EditText) pLay.findViewById(R.id.edit_item)).getText().toString();
        product.setAdicional1(textAdd);
        // The empty check uses editable, but the model gets its text from edit_item, so the two
        // agree only when this watcher is attached to that EditText. fields must hold at least
        // five entries, and entry 4 must be a String, otherwise the cast throws.
        if (editable.length() == 0 && ((String) fields.get(4)).equals("1")) {
            ((EditText) pLay.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }
}
