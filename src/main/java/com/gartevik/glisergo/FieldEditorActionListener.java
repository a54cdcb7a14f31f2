/*
 * Handles the keyboard's Next action for three discount fields of Wizard_order_3_det. When the
 * watched field matches "100", Next ends editing instead of moving on: the field loses focus, the
 * keyboard is hidden and the action is consumed.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

/**
 * Editor action handler for the order detail fields. fieldIndex picks the field checked, and any
 * index other than 0 or 1 uses dto3Field.
 */
public final class FieldEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Fixed at construction, so one class serves all three fields.
     */
    public final int fieldIndex;
    public final Wizard_order_3_det activity;

    public FieldEditorActionListener(Wizard_order_3_det wizardOrder3Det, int field) {
        fieldIndex = field;
        activity = wizardOrder3Det;
    }

    /**
     * Example: with fieldIndex 1 and dto1Field matching "100", Next clears its focus, hides the
     * keyboard from textView and returns true. With "50" it returns false.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Stays false in every other case, so the keyboard's default Next handling moves focus to
        // the following field.
        boolean handled = false;

        final String DONE_TEXT = "100";

        switch (fieldIndex){
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Index 0 checks dto5Field and index 1 checks dto1Field.
                    if (UiHelpers.textEquals(activity.dto5Field, DONE_TEXT)) {
                        activity.dto5Field.clearFocus();
                        activity.hideKeyboardView(textView);
                        handled = true;
                    }
                } else {
                    // Actions other than Next are not consumed and change nothing.
                    String TAG2 = Wizard_order_3_det.screenName;
                }
                break;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(activity.dto1Field, DONE_TEXT)) {
                        activity.dto1Field.clearFocus();
                        activity.hideKeyboardView(textView);
                        handled = true;
                    }
                } else {
                    String TAG2 = Wizard_order_3_det.screenName;
                }
                break;
            default:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(activity.dto3Field, DONE_TEXT)) {
                        activity.dto3Field.clearFocus();
                        activity.hideKeyboardView(textView);
                        handled = true;
                    }
                } else {
                    String TAG2 = Wizard_order_3_det.screenName;
                }
                break;
        }

        return handled;
    }
}
