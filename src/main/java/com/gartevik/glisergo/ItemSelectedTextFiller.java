/*
 * Copies the spinner's selected item into an AutoCompleteTextView whenever a selection is made.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class ItemSelectedTextFiller implements AdapterView.OnItemSelectedListener {
    private final AutoCompleteTextView textView;

    public ItemSelectedTextFiller(AutoCompleteTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The text is the item's toString() value. Clearing the selection leaves the text as it
        // is, because onNothingSelected is empty.
        String selectedItem = adapterView.getItemAtPosition(position).toString();
        textView.setText(selectedItem);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
