/*
 * When focus leaves a field, rewrites the address form's localidad text using the adapter's
 * upper-case conversion.
 */
package adaptadores;

import android.view.View;
import android.widget.EditText;

import viewholders.AddressFormHolder;

public final class FieldFocusListener implements View.OnFocusChangeListener {
    public final DomicilioEntregaAdapter formatter;
    public final AddressFormHolder holder;

    public FieldFocusListener(DomicilioEntregaAdapter formatter,
                              AddressFormHolder holder) {
        this.formatter = formatter;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Always edits localidadField, whichever view lost focus.
            EditText field = holder.localidadField;
            field.setText(formatter.getUpperCaseText(field));
        }
    }
}
