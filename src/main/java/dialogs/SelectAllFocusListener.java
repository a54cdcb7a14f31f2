/*
 * Focus listener that selects all the text of one discount field of the quantity dialog when focus
 * is gained: mode 0 targets discountField1, mode 1 discountField3, and any other mode
 * discountField5.
 */
package dialogs;

import android.view.View;

public final class SelectAllFocusListener implements View.OnFocusChangeListener {
    public final QuantityDialog holder;
    public final int mode;

    public SelectAllFocusListener(QuantityDialog holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (mode) {
            case 0:
                // b is true when focus is gained; losing focus does nothing in every mode.
                if (b) {
                    holder.discountField1.selectAll();
                }
                break;

            case 1:
                if (b) {
                    holder.discountField3.selectAll();
                }
                break;

            default:
                if (b) {
                    holder.discountField5.selectAll();
                }
                break;
        }
    }
}
