/*
 * Focus listener for a delivery address form. When the country field loses focus, it rewrites the
 * field with the text the adapter's readUpperText returns for it.
 */
package adaptadores;

import android.view.View;
import android.widget.EditText;

import viewholders.DeliveryFormHolder;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final AddressAdapter adapter;
    public final DeliveryFormHolder holder;

    public FocusChangeListener(AddressAdapter addressAdapter, DeliveryFormHolder deliveryFormHolder) {
        this.adapter = addressAdapter;
        this.holder = deliveryFormHolder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus does nothing. Only leaving the field triggers the rewrite.
        if (hasFocus) {
            return;
        }
        EditText editText = this.holder.paisField;
        editText.setText(this.adapter.readUpperText(editText));
    }
}
