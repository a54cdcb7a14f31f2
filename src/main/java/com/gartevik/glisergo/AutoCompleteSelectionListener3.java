/*
 * Copies a chosen suggestion into an autocomplete field: when the adapter view reports a
 * selection, the item's string form becomes the field's text, and clearing the selection changes
 * nothing.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

/**
 * Replaces the autocomplete text with the selected suggestion.
 */
public final class AutoCompleteSelectionListener3 implements AdapterView.OnItemSelectedListener {
    public final AutoCompleteTextView autoComplete;

    public AutoCompleteSelectionListener3(AutoCompleteTextView autoComplete) {
        this.autoComplete = autoComplete;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The string comes from the item's toString(), so whatever the adapter holds at pos
        // decides the text.
        String textos = parent.getItemAtPosition(pos).toString();
        autoComplete.setText(textos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
