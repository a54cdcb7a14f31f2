/*
 * Watches the remision quantity field, keeping it to two decimal places and to values no larger
 * than 100. It shares quantityFieldIndex with BackspaceKeyListener, which decrements it on delete.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class DecimalInputWatcher implements TextWatcher {
    public final AutoCompleteTextView input;
    public final Wizard_order_3_det_remision activity;

    public DecimalInputWatcher(Wizard_order_3_det_remision activity, AutoCompleteTextView input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            AutoCompleteTextView input1 = input;
            String value = input1.getText().toString();
            // When the '.' is reported, the counter goes to 0 and the block below bumps it to 1 in
            // the same call. The first decimal makes it 2, and the second finds 2, so for "12.53"
            // the length is frozen at 5.
            if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                activity.quantityFieldIndex = 0;
            }
            // Limits the length once two decimals have been typed
            if (activity.quantityFieldIndex >= 0 && value.contains(".")) {
                Wizard_order_3_det_remision context = activity;
                if (context.quantityFieldIndex == 2) {
                    input1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
                }
                context.quantityFieldIndex++;
            }
            // Values above 100 lose their last typed character
            String value2 = input1.getText().toString();
            double parsedValue;
            try {
                // Text that is not a number, such as a lone ".", stops here without the range
                // check.
                parsedValue = Double.parseDouble(value2);
            } catch (NumberFormatException e) {
                return;
            }
            if (parsedValue > 100) {
                // setText runs this watcher again on the shorter text, e.g. "150" becomes "15",
                // and selectAll lets the next key replace it.
                input1.setText(value2.substring(0, input1.length() - 1));
                input1.selectAll();
            }
        }
    }
}
