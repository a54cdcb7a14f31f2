/*
 * Each non-empty change first reapplies the permission-based setup of the three inputs and rows,
 * then updates the wizard's indexG counter, and then range-checks the current value. indexG lives
 * on the wizard rather than here, so it is shared with anything else there that uses it. Empty
 * text is ignored entirely, so clearing the field leaves indexG and the filters as they were.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import adaptadores.UiHelpers;
import helper.HelperApp;

/**
 * {@link TextWatcher} for the bonus field of {@link Wizard_order_3_det}: limits the
 * decimals typed and caps the value at 100, clearing the other two inputs at 100.
 */
public final class DiscountTextWatcher implements TextWatcher {
    public final Wizard_order_3_det discountWizard;
    public final AutoCompleteTextView firstInput;
    public final AutoCompleteTextView secondInput;
    /**
     * The field whose text is read, filtered and capped. firstInput and secondInput are only
     * written to, and only to "0" when this field reaches 100.
     */
    public final AutoCompleteTextView editedInput;
    /**
     * The three rows are used only as arguments to HelperApp.configureBonificationViews.
     */
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;

    public DiscountTextWatcher(final Wizard_order_3_det wizard,
                               final AutoCompleteTextView input1,
                               final AutoCompleteTextView input2,
                               final AutoCompleteTextView input3,
                               final LinearLayout row1,
                               final LinearLayout row2,
                               final LinearLayout row3) {
        this.discountWizard = wizard;
        this.firstInput = input1;
        this.secondInput = input2;
        this.editedInput = input3;
        this.firstRow = row1;
        this.secondRow = row2;
        this.thirdRow = row3;
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        if (editable.length() > 0) {
            // Runs before any check on each non-empty change, with the bonus permission flags of
            // the wizard's user.
            HelperApp.configureBonificationViews(this.firstInput, this.secondInput, this.editedInput, this.firstRow, this.secondRow, this.thirdRow, this.discountWizard.usuario.getPermisos().p_pedidos_bonificacion, this.discountWizard.usuario.getPermisos().getBonificacion2(), this.discountWizard.usuario.getPermisos().getBonificacion3(), this.discountWizard.usuario.getPermisos().bonificacionbackend);
            // A one-element array around editedInput; every later read and write of that field
            // goes through element 0.
            final AutoCompleteTextView[] autoCompleteTextViews = new AutoCompleteTextView[]{this.editedInput};
            String ultimostring = autoCompleteTextViews[0].getText().toString();

            // indexG counts keystrokes after the dot, provided charFromEnd yields the last
            // character. "12." sets it to 0 then 1, and "12.5" makes it 2. "12.55" then fixes the
            // length at 5, so a third decimal no longer fits. A negative indexG skips this step.
            // The dot also puts the field's PercentInputFilter back in place of an earlier lock.
            if (UiHelpers.charFromEditableEnd(editable, 1, ultimostring) == '.') {
                this.discountWizard.indexG = 0;
                this.editedInput.setFilters(new InputFilter[]{new helper.PercentInputFilter()});
            }
            if (this.discountWizard.indexG >= 0 && ultimostring.contains(".")) {
                if (this.discountWizard.indexG == 2) {
                    autoCompleteTextViews[0].setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                this.discountWizard.indexG++;
            }
            // Read again so the checks below use the field's text as it stands after the filter
            // steps.
            ultimostring = autoCompleteTextViews[0].getText().toString();

            // A lone dot empties the field and is checked as 0, so parsing never sees ".".
            if (ultimostring.equals(".")) {
                autoCompleteTextViews[0].setText("");
                ultimostring = "0";
            }
            // Blank or whitespace-only text skips both range checks.
            if (!ultimostring.trim().equals("")) {
                if (HelperApp.parseDouble(ultimostring, true) > 100.00) {
                    // The last character is cut using the field's own length, so "150" becomes
                    // "15" and "100.5" becomes "100.". Selecting all lets the next keystroke
                    // replace the result.
                    autoCompleteTextViews[0].setText(ultimostring.substring(0, autoCompleteTextViews[0].length() - 1));
                    autoCompleteTextViews[0].selectAll();
                } else if (HelperApp.parseDouble(ultimostring, true) == 100.00) {
                    this.firstInput.setText("0");
                    this.secondInput.setText("0");
                    HelperApp.setDecimalFilter(this.editedInput, "2", "2");
                }
            }

        }
    }
}
