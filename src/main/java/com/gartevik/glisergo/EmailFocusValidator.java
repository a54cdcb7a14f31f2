/*
 * When the AMClientesActivity mail field loses focus, its text is checked against Android's
 * Patterns.EMAIL_ADDRESS. If it does not match, an error message is set on the field.
 */
package com.gartevik.glisergo;

import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmailFocusValidator implements View.OnFocusChangeListener {
    public final AMClientesActivity activity;

    public EmailFocusValidator(AMClientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            String value = activity.mailField.getText().toString();
            Matcher matcher = pattern.matcher(value);
            AMClientesActivity context = activity;
            // matches() needs the whole text to be an address, so an empty field is flagged too.
            if (!matcher.matches()) {
                context.mailField.setError("El mail ingresado no es válido");
            }
        }
    }
}
