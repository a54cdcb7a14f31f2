/*
 * Opens the suggestion list of the given AutoCompleteTextView on every click, even if nothing has
 * been typed.
 */
package ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropDownClickListener implements View.OnClickListener {
    public final AutoCompleteTextView dropDown;

    public DropDownClickListener(AutoCompleteTextView dropDown) {
        this.dropDown = dropDown;
    }

    @Override
    public void onClick(View view) {
        dropDown.showDropDown();
    }
}
