/*
 * When one of a QuantityDialog's discount fields gains focus, selects all of its text so that
 * typing replaces the old value. fieldIndex picks the field: 0 selects discountField1, 1 selects
 * discountField2 and any other value selects discountField4. Losing focus does nothing.
 */
package dialogs;

import android.view.View;

public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final int fieldIndex;

    public final QuantityDialog owner;

    public EditTextFocusListener(QuantityDialog quantity_dialog, int index) {
        this.fieldIndex = index;
        this.owner = quantity_dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (fieldIndex) {
            case 0:
                if (hasFocus) {
                    owner.discountField1.selectAll();
                }
                break;
            case 1:
                if (hasFocus) {
                    owner.discountField2.selectAll();
                }
                break;
            default:
                if (hasFocus) {
                    owner.discountField4.selectAll();
                }
                break;
        }
    }
}
