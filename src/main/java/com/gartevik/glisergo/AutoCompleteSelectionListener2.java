/*
 * Copies the text of whichever entry an AdapterView selects into an AutoCompleteTextView; when the
 * selection is cleared, the field keeps its text.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final AutoCompleteTextView autoCompleteView;

    public AutoCompleteSelectionListener2(AutoCompleteTextView autoCompleteView) {
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The field shows the item's toString(), so the adapter must hold objects whose string
        // form is the text wanted.
        String selectedItem = parent.getItemAtPosition(position).toString();
        autoCompleteView.setText(selectedItem);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
