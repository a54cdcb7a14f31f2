package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import modelos.ProductMinModel;

/**
 * {@link TextWatcher} that keeps a product's additional free-text value in
 * sync with the nearby {@code edit_item} field while the user types.
 *
 * <p>On every change it writes the current text back onto the supplied
 * {@link ProductMinModel}; when {@code items.get(4)} is {@code "1"} it also
 * flags empty input as an error.
 */
public final class ProductNameTextWatcher implements TextWatcher {
    /** Product being edited. */
    public final ProductMinModel product;
    /** Row layout containing the input field. */
    public final LinearLayout layout;
    /** Configuration items for the field (index 4 = required flag). */
    public final List<String> items;

    /**
     * items must hold at least five entries, because afterTextChanged reads index 4.
     */
    public ProductNameTextWatcher(final ProductMinModel product,
                                  final LinearLayout layout,
                                  final List<String> items) {
        this.product = product;
        this.layout = layout;
        this.items = items;
    }

    /** {@inheritDoc} */
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }

    /** {@inheritDoc} */
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    /** {@inheritDoc} */
    @Override
    public void afterTextChanged(final Editable editable) {
        final View row = this.layout;
        // The value is read from edit_item inside layout rather than from editable, and it is
        // stored even when empty.
        final String texto = ((EditText) row.findViewById(R.id.edit_item)).getText().toString();
        this.product.setAdicional1(texto);
        // The error is only ever set here, never cleared. It is set only when the field is empty
        // and items entry 4 is "1".
        if (editable.length() == 0 && this.items.get(4).equals("1")) {
            ((EditText) row.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }
}
