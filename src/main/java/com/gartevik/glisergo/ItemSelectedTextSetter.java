/*
 * Copies the text of the chosen spinner item into an AutoCompleteTextView. An empty selection
 * leaves the text unchanged.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class ItemSelectedTextSetter implements AdapterView.OnItemSelectedListener {

    public final AutoCompleteTextView textView;

    public ItemSelectedTextSetter(AutoCompleteTextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item's toString() is what appears, so the adapter's items need a readable toString.
        String selected = parent.getItemAtPosition(position).toString();
        textView.setText(selected);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
