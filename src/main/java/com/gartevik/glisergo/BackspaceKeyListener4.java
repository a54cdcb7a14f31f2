/*
 * Key listener for dto5Input on Wizard_order_3_det_remision. On a delete key with non-empty text,
 * it steps the activity's dto5FieldIndex back and resets the field's length limit.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class BackspaceKeyListener4 implements View.OnKeyListener {
    public final Wizard_order_3_det_remision activity;

    public BackspaceKeyListener4(Wizard_order_3_det_remision wizardOrder3DetRemision) {
        activity = wizardOrder3DetRemision;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        InputFilter[] filters;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!UiHelpers.isTextEmpty(activity.dto5Input)) {
                activity.dto5FieldIndex--;
                // Replacing the filters drops any earlier decimal filter. The new limit is the
                // field's getMaxEms value.
                filters = new InputFilter[]{new InputFilter.LengthFilter(activity.dto5Input.getMaxEms())};
                activity.dto5Input.setFilters(filters);

                String dto5Text = activity.dto5Input.getText().toString();

                // If charFromStringEnd with offset 1 finds a dot, the counter is reset to 1 rather
                // than only decremented.
                if (UiHelpers.charFromStringEnd(dto5Text, 1) == '.') {
                    activity.dto5FieldIndex = 1;
                }
            }
        }

        // Returning false leaves the event unconsumed, so the field still handles the key itself.
        return false;
    }
}
