/*
 * Key listener for the first discount field of Wizard_order_3_det_remision. On a delete key while
 * that field still has text, it lowers the activity's dto1FieldIndex and puts a length limit back
 * on the field; the index is set to 1 when the checked character is '.'. It always returns false,
 * so the field still handles the key itself.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

public final class BackspaceKeyListener2 implements View.OnKeyListener {

    public final Wizard_order_3_det_remision activity;

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DEL) {

            final Wizard_order_3_det_remision wizardOrder3Det = activity;

            if (!adaptadores.UiHelpers.isTextEmpty(wizardOrder3Det.dto1Input)) {

                // A key listener runs before the view's own key handling, so the text checked here
                // still holds the character about to be deleted.
                wizardOrder3Det.dto1FieldIndex--;

                InputFilter[] filterArray;

                filterArray = new InputFilter[1];

                filterArray[0] = new InputFilter.LengthFilter(wizardOrder3Det.dto1Input.getMaxEms());
                wizardOrder3Det.dto1Input.setFilters(filterArray);

                // the last remaining character is the decimal point
                if (adaptadores.UiHelpers.charFromStringEnd(wizardOrder3Det.dto1Input.getText().toString(), 1) == '.') {
                    wizardOrder3Det.dto1FieldIndex = 1;
                }
            }
        }

        return false;
    }

    public BackspaceKeyListener2(final Wizard_order_3_det_remision activity) {

        this.activity = activity;
    }
}
