/*
 * After every edit, copies the text of the edit_item view inside the stored layout into the
 * product's adicional1. It then flags that view with an error when the text is empty and the row
 * is marked as needing a value. The two callbacks before afterTextChanged do nothing.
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
    public final ProductModel product;
    public final List rowValues;
    public final LinearLayout layout;

    public ItemTextWatcher(final ProductModel product, final LinearLayout layout, final List rowValues) {
        this.product = product;
        this.layout = layout;
        this.rowValues = rowValues;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public final void afterTextChanged(final Editable editable) {

        // #analizando al item a traves del id.

        final LinearLayout relativeLayout = this.layout;
        // The value stored comes from the edit_item view found in layout, not from the editable
        // argument. The two agree only when this watcher is attached to that view.
        final EditText tv = (EditText) relativeLayout.findViewById(R.id.edit_item);
        final String text = tv.getText().toString();
        //#Aquí setea el valor
        product.setAdicional1(text);
        final List rowValues = this.rowValues;
        //#agarra el length del texto
        if(editable.length() == 0 && ((String)rowValues.get(4)).equals("1"))
        {
            tv.setError("Debe ingresar un dato");
        }
    }
}
