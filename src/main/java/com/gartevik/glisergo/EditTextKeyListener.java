package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Delete-key handler for a quantity field in ProductSelectionFragment. It never consumes a key.
 */
public final class EditTextKeyListener implements View.OnKeyListener {
    public final ProductSelectionFragment parent;
    public final EditText editText;

    public EditTextKeyListener(ProductSelectionFragment productSelectionFragment, EditText editText) {
        this.parent = productSelectionFragment;
        this.editText = editText;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                break;
            // Delete on non-empty text lowers coma_index, the counter of the field's
            // DecimalInputWatcher2, by one and resets the length cap to getMaxEms(). A dot
            // reported by charFromStringEnd sets the count back to 1.
            case 67:
                EditText editText = this.editText;
                if (!UiHelpers.isTextEmpty(editText)) {
                    this.parent.coma_index--;
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editText.getMaxEms())});
                    if (UiHelpers.charFromStringEnd(editText.getText().toString(), 1) == '.') {
                        this.parent.coma_index = 1;
                    }
                    break;
                }
        }
        return false;
    }

}
