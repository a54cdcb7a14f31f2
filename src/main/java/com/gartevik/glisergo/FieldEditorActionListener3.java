/*
 * Watches the IME Next action on one of three fields of Wizard_presupuesto_3_det. When the watched
 * field's text equals "100", it clears that field's focus, hides the keyboard and consumes the
 * action. Otherwise it returns false, so the default Next handling goes ahead. The three cases
 * differ only in which field they check.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

/**
 * fieldIndex selects the watched field: 0 is editText5, 1 is editText, and any other value is
 * editText3.
 */
public final class FieldEditorActionListener3 implements TextView.OnEditorActionListener {
    public final int fieldIndex;
    public final Wizard_presupuesto_3_det wizard;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        Wizard_presupuesto_3_det wizard = this.wizard;
        switch (this.fieldIndex) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(wizard.editText5, "100")) {
                        wizard.editText5.clearFocus();
                        wizard.hideKeyboardView(view);
                        // Returning true consumes Next, so focus does not move on to another
                        // field.
                        return true;
                    }
                } else {
                    // Other actions do nothing here and end with false.
                    wizard.getClass();
                }
                return false;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(wizard.editText, "100")) {
                        wizard.editText.clearFocus();
                        wizard.hideKeyboardView(view);
                        return true;
                    }
                } else {
                    wizard.getClass();
                }
                return false;
            default:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(wizard.editText3, "100")) {
                        wizard.editText3.clearFocus();
                        wizard.hideKeyboardView(view);
                        return true;
                    }
                } else {
                    wizard.getClass();
                }
                return false;
        }
    }

    public FieldEditorActionListener3(Wizard_presupuesto_3_det wizard, int fieldIndex) {
        this.fieldIndex = fieldIndex;
        this.wizard = wizard;
    }
}
