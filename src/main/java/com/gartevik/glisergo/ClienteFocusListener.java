/*
 * Focus listener tied by an action code to one field of AMClienteWanderActivity. Nothing happens
 * when the field gains focus. When it loses focus, the field's text is replaced by toUpperTrimmed
 * of itself. The exception is code 3, where the email text is only validated, and an error is set
 * or cleared.
 */
package com.gartevik.glisergo;

import android.util.Patterns;
import android.view.View;

public final class ClienteFocusListener implements View.OnFocusChangeListener {

    /**
     * 0 is nombreContacto, 1 telefonoContacto, 2 diasHorarios, 3 email and 4 domicilio; every
     * other value, negative ones included, acts on pais.
     */
    public final int action;
    public final AMClienteWanderActivity activity;

    public ClienteFocusListener(final AMClienteWanderActivity activity, final int action) {

        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {

        // the text is normalized (or validated) only when the field loses focus
        switch (this.action) {

            case 0:

                if (!hasFocus) { activity.nombreContacto.setText(AMClienteWanderActivity.toUpperTrimmed(activity.nombreContacto.getText().toString())); }

                break;

            case 1:

                if (!hasFocus) { activity.telefonoContacto.setText(AMClienteWanderActivity.toUpperTrimmed(activity.telefonoContacto.getText().toString())); }

                break;

            case 2:

                if (!hasFocus) { activity.diasHorarios.setText(AMClienteWanderActivity.toUpperTrimmed(activity.diasHorarios.getText().toString())); }

                break;

            case 3:

                if (!hasFocus) {

                    if (activity.email.getText().toString().length()>0 &&
                            !Patterns.EMAIL_ADDRESS.matcher(activity.email.getText().toString()).matches()) {

                        activity.email.setError("El mail ingresado no es válido");
                    }
                    else {

                        // Setting null removes an error left by an earlier failed check.
                        activity.email.setError(null);
                    }

                }

                break;

            case 4:

                if (!hasFocus) { activity.domicilio.setText(AMClienteWanderActivity.toUpperTrimmed(activity.domicilio.getText().toString())); }

                break;

            default:

                if (!hasFocus) { activity.pais.setText(AMClienteWanderActivity.toUpperTrimmed(activity.pais.getText().toString())); }
        }
    }
}
