/*
 * Opens the suggestion list of the given AutoCompleteTextView whenever it gains focus. Losing
 * focus does nothing, so the list is not closed here.
 */
package ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropDownFocusListener implements View.OnFocusChangeListener {
    public final AutoCompleteTextView dropDown;

    public DropDownFocusListener(AutoCompleteTextView dropDown) {
        this.dropDown = dropDown;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            dropDown.showDropDown();
        }
    }
}
