/*
 * When the delivery form's address field loses focus, its text is replaced with what
 * AddressAdapter.readUpperText returns for that field.
 */
package adaptadores;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import viewholders.DeliveryFormHolder;

public final class FocusTextListener implements View.OnFocusChangeListener {
    public final AddressAdapter formatter;
    public final DeliveryFormHolder holder;

    public FocusTextListener(@NonNull AddressAdapter clienteListener, @NonNull DeliveryFormHolder holderObj) {
        this.formatter = clienteListener;
        this.holder = holderObj;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Doing this only on focus loss leaves the text alone while the user is still typing in
        // the field.
        if (!hasFocus) {
            EditText field = this.holder.domicilioField;
            field.setText(this.formatter.readUpperText(field));
        }
    }
}
