/*
 * Checks the email field against Android's Patterns.EMAIL_ADDRESS when it loses focus, and puts an
 * error message on the field if the text does not match.
 */
package adaptadores;

import android.util.Patterns;
import android.view.View;

import viewholders.EditFormHolder;

public final class EmailFocusListener implements View.OnFocusChangeListener {
    public final EditFormHolder binding;

    public EmailFocusListener(EditFormHolder editFormHolder) {
        binding = editFormHolder;
    }
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        //se ejecuta cuando el campo pierde el foco
        if(!hasFocus && !Patterns.EMAIL_ADDRESS.matcher(binding.emailEdit.getText().toString()).matches()) {
            binding.emailEdit.setError("El mail ingresado no es válido");
        }
    }


}
