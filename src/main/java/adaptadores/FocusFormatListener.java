/*
 * When the holder's paisField loses focus, replaces its text with the value returned by the
 * adapter's getUpperCaseText for that field; gaining focus does nothing.
 */
package adaptadores;

import android.view.View;
import android.widget.EditText;

import viewholders.AddressFormHolder;

public final class FocusFormatListener implements View.OnFocusChangeListener {
    public final DomicilioEntregaAdapter adapter;
    public final AddressFormHolder holder;

    public FocusFormatListener(DomicilioEntregaAdapter adapter, AddressFormHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText input = this.holder.paisField;
            input.setText(this.adapter.getUpperCaseText(input));
        }
    }
}
