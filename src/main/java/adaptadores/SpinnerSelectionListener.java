/*
 * Forwards each spinner selection to PaymentMethodAdapter.setFieldsVisibility with the selected
 * position and the form holder given at construction.
 */
package adaptadores;

import android.view.View;
import android.widget.AdapterView;

import viewholders.EditFormHolder;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final PaymentMethodAdapter owner;
    public final EditFormHolder holder;

    public SpinnerSelectionListener(PaymentMethodAdapter owner, EditFormHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        this.owner.setFieldsVisibility(position, this.holder);
    }

    /**
     * When nothing is selected the fields keep the visibility set by the last selection.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {

    }
}
