/*
 * Caps a numeric field at two digits after the decimal point, counting keystrokes in
 * decimalState.coma_index of ProductSelectionFragment.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class DecimalInputWatcher2 implements TextWatcher {
    public final ProductSelectionFragment decimalState;
    public final EditText editText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            String typedText = editText.getText().toString();
            char c = UiHelpers.charFromEditableEnd(s, 1, typedText);
            ProductSelectionFragment decimalState = this.decimalState;
            // Trace: typing "12." sets the counter to 0 and then to 1, and "12.3" raises it to 2.
            // "12.34" finds 2, locks the field at its current length 5 and raises the counter to
            // 3. A negative counter leaves the field unchanged until a '.' arrives.
            if (c == '.') {
                decimalState.coma_index = 0;
            }
            if (decimalState.coma_index >= 0 && typedText.contains(".")) {
                if (decimalState.coma_index == 2) {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
                }
                decimalState.coma_index = decimalState.coma_index + 1;
            }
        }
    }

    public DecimalInputWatcher2(ProductSelectionFragment decimalState, EditText editText) {
        this.decimalState = decimalState;
        this.editText = editText;
    }
}
