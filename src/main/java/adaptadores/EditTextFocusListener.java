/*
 * When the address form's domicilio field loses focus, its text is replaced with the result of the
 * owner adapter's getUpperCaseText for that field.
 */
package adaptadores;

import android.view.View;
import android.widget.EditText;

import viewholders.AddressFormHolder;

public final class EditTextFocusListener implements View.OnFocusChangeListener {

    public final AddressFormHolder binding;
    public final DomicilioEntregaAdapter owner;

    public EditTextFocusListener(DomicilioEntregaAdapter owner, AddressFormHolder addressFormHolder) {
        this.owner = owner;
        this.binding = addressFormHolder;
    }
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        //se ejecuta cuando el campo pierde el foco
        if(!hasFocus) {
            EditText domicilioField = binding.domicilioField;
            domicilioField.setText(owner.getUpperCaseText(domicilioField));
        }
    }
}
