/*
 * Suggests email addresses as the user types: after each edit it checks whether the field's text
 * ends with "@". If so, it builds four suggestions by appending fixed mail domains to that text,
 * sets them as the field's adapter and opens the drop-down. Any other text closes the drop-down.
 * Only afterTextChanged does any work.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

public final class AutoCompleteEmailWatcher implements TextWatcher {
    public final AMClientesActivity activity;
    public final AutoCompleteTextView emailField;

    public AutoCompleteEmailWatcher(AMClientesActivity activity, AutoCompleteTextView emailField) {
        this.activity = activity;
        this.emailField = emailField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        AutoCompleteTextView autoCompleteTextView = this.emailField;
        // The field's own text is read rather than the Editable argument. For "ana@", each
        // suggestion is "ana@" followed by a domain; once the text becomes "ana@x" it no longer
        // ends with "@", so the list is dismissed.
        if (autoCompleteTextView.getText().toString().endsWith("@")) {
            ArrayList<String> list = new ArrayList<>();
            list.add(autoCompleteTextView.getText().toString() + "hotmail.com");
            list.add(autoCompleteTextView.getText().toString() + "outlook.com");
            list.add(autoCompleteTextView.getText().toString() + "gmail.com");
            list.add(autoCompleteTextView.getText().toString() + "yahoo.com");
            ArrayAdapter<String> email = new ArrayAdapter<>(this.activity,
                    android.R.layout.simple_list_item_1, list);
            // A null constraint makes the adapter's filter publish its full list, so all four
            // suggestions are available before the drop-down is shown.
            email.getFilter().filter(null);
            autoCompleteTextView.setAdapter(email);
            autoCompleteTextView.showDropDown();
        } else {
            autoCompleteTextView.dismissDropDown();
        }
    }
}
