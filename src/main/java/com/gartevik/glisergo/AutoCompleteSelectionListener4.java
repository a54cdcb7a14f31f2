/*
 * Copies the text of the item picked in an adapter view into the stored autocomplete view. Each
 * time an item is selected, that item's toString replaces the field's text; clearing the selection
 * changes nothing.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteSelectionListener4 implements AdapterView.OnItemSelectedListener {
    public final AutoCompleteTextView autoCompleteView;

    public AutoCompleteSelectionListener4(final AutoCompleteTextView autoCompleteView) {
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        final String selected = adapterView.getItemAtPosition(position).toString();
        autoCompleteView.setText(selected);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {

    }
}
