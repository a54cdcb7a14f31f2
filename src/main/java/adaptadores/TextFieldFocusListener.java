/*
 * When the locality field loses focus, its text is replaced with what the adapter's readUpperText
 * returns for that field. Gaining focus does nothing, so the text is left alone while it is being
 * typed.
 */
package adaptadores;

import android.view.View;

import viewholders.DeliveryFormHolder;

public final class TextFieldFocusListener implements View.OnFocusChangeListener {
    public final AddressAdapter formatter;
    public final DeliveryFormHolder binding;

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus) {
            binding.localidadField.setText((CharSequence) formatter.readUpperText(binding.localidadField));
        }
    }

    public TextFieldFocusListener(final AddressAdapter formatter, final DeliveryFormHolder binding) {
        this.formatter = formatter;
        this.binding = binding;
    }
}
