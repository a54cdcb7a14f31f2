/*
 * After each edit of amountField, counts characters typed after the decimal point in
 * wizard.currentTab. Once that count reaches 2, it caps the field at its current length. When
 * charFromEditableEnd reports '.', the count restarts at 0 and every filter is removed, so the
 * field can grow again.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class DecimalInputWatcher3 implements TextWatcher {

    public final Wizard_order_2_pro_p1 wizard;
    public final EditText amountField;

    public DecimalInputWatcher3(Wizard_order_2_pro_p1 wizard, EditText amountField) {
        this.wizard = wizard;
        this.amountField = amountField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() > 0) {
            String cantidad = amountField.getText().toString();
            if(UiHelpers.charFromEditableEnd(s, 1, cantidad) == '.') {
                wizard.currentTab = 0;
                amountField.setFilters(new InputFilter[0]);
            }
            // Example: typing 1, 2, '.', 3, 4. The '.' sets currentTab to 0 and this step raises
            // it to 1. '3' raises it to 2. '4' finds 2, caps "12.34" at length 5 and raises it to
            // 3. A negative currentTab skips counting.
            if(wizard.currentTab >= 0 && cantidad.contains(".")){
                if(wizard.currentTab == 2)
                    amountField.setFilters(new InputFilter[]{new InputFilter
                            .LengthFilter(s.length())
                    });
                wizard.currentTab++;
            }
        }
    }
}
