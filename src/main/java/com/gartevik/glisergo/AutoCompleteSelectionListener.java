/*
 * Selection events from an adapter view drive the target field; clearing the selection leaves the
 * field as it was.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

/**
 * Writes the selected item's text into the autocomplete field.
 */
public final class AutoCompleteSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AutoCompleteTextView textTarget;

    public AutoCompleteSelectionListener(AutoCompleteTextView textTarget) {
        this.textTarget = textTarget;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item's toString result becomes the text, so a custom item type shows whatever its
        // toString returns.
        textTarget.setText(parent.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no-op
    }
}
