/*
 * Formats AMClienteWanderActivity text fields when they lose focus, with mode naming one field. On
 * focus loss, the field's text is replaced by AMClienteWanderActivity.toUpperTrimmed applied to
 * its current text. Gaining focus changes nothing, so typing is never altered while the field is
 * being edited.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class TrimOnFocusListener implements View.OnFocusChangeListener {
    /**
     * Mode 0 is referencia, 1 apellidoContacto, 2 responsablePagos, 3 nombreCliente and 4
     * localidad; any other value is observaciones.
     */
    public final int mode;
    public final AMClienteWanderActivity activity;

    public TrimOnFocusListener(AMClienteWanderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        AMClienteWanderActivity aMClienteWanderActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The rewrite runs only when focus leaves, so it happens once per exit from the
                // field.
                if (!hasFocus) {
                    EditText editText = aMClienteWanderActivity.referencia;
                    // setText replaces the whole content, so any text-change watchers on this
                    // field fire again here.
                    editText.setText(AMClienteWanderActivity.toUpperTrimmed(editText.getText().toString()));
                    return;
                }
                aMClienteWanderActivity.getClass();
                return;
            case 1:
                if (!hasFocus) {
                    EditText editText2 = aMClienteWanderActivity.apellidoContacto;
                    editText2.setText(AMClienteWanderActivity.toUpperTrimmed(editText2.getText().toString()));
                    return;
                }
                aMClienteWanderActivity.getClass();
                return;
            case 2:
                if (!hasFocus) {
                    aMClienteWanderActivity.responsablePagos.setText(AMClienteWanderActivity.toUpperTrimmed(aMClienteWanderActivity.responsablePagos.getText().toString()));
                    return;
                }
                aMClienteWanderActivity.getClass();
                return;
            case 3:
                if (!hasFocus) {
                    EditText editText3 = aMClienteWanderActivity.nombreCliente;
                    editText3.setText(AMClienteWanderActivity.toUpperTrimmed(editText3.getText().toString()));
                    return;
                }
                aMClienteWanderActivity.getClass();
                return;
            case 4:
                if (!hasFocus) {
                    EditText editText4 = aMClienteWanderActivity.localidad;
                    editText4.setText(AMClienteWanderActivity.toUpperTrimmed(editText4.getText().toString()));
                    return;
                }
                aMClienteWanderActivity.getClass();
                return;
            // Every mode above 4 lands here and formats observaciones.
            default:
                if (!hasFocus) {
                    EditText editText5 = aMClienteWanderActivity.observaciones;
                    editText5.setText(AMClienteWanderActivity.toUpperTrimmed(editText5.getText().toString()));
                    return;
                }
                aMClienteWanderActivity.getClass();
                return;
        }
    }
}
