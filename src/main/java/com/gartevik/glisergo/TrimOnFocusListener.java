package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class TrimOnFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final AMClienteWanderActivity activity;

    public TrimOnFocusListener(AMClienteWanderActivity aMClienteWanderActivity, int i) {
        this.mode = i;
        this.activity = aMClienteWanderActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        int i = this.mode;
        AMClienteWanderActivity aMClienteWanderActivity = this.activity;
        switch (i) {
            case 0:
                if (!z) {
                    EditText editText = aMClienteWanderActivity.referencia;
                    editText.setText(AMClienteWanderActivity.toUpperTrimmed(editText.getText().toString()));
                    return;
                }
                int i2 = AMClienteWanderActivity.defaultRequestCode;
                aMClienteWanderActivity.getClass();
                return;
            case 1:
                if (!z) {
                    EditText editText2 = aMClienteWanderActivity.apellidoContacto;
                    editText2.setText(AMClienteWanderActivity.toUpperTrimmed(editText2.getText().toString()));
                    return;
                }
                int i3 = AMClienteWanderActivity.defaultRequestCode;
                aMClienteWanderActivity.getClass();
                return;
            case 2:
                if (!z) {
                    aMClienteWanderActivity.responsablePagos.setText(AMClienteWanderActivity.toUpperTrimmed(aMClienteWanderActivity.responsablePagos.getText().toString()));
                    return;
                }
                int i4 = AMClienteWanderActivity.defaultRequestCode;
                aMClienteWanderActivity.getClass();
                return;
            case 3:
                if (!z) {
                    EditText editText3 = aMClienteWanderActivity.nombreCliente;
                    editText3.setText(AMClienteWanderActivity.toUpperTrimmed(editText3.getText().toString()));
                    return;
                }
                int i5 = AMClienteWanderActivity.defaultRequestCode;
                aMClienteWanderActivity.getClass();
                return;
            case 4:
                if (!z) {
                    EditText editText4 = aMClienteWanderActivity.localidad;
                    editText4.setText(AMClienteWanderActivity.toUpperTrimmed(editText4.getText().toString()));
                    return;
                }
                int i6 = AMClienteWanderActivity.defaultRequestCode;
                aMClienteWanderActivity.getClass();
                return;
            default:
                if (!z) {
                    EditText editText5 = aMClienteWanderActivity.observaciones;
                    editText5.setText(AMClienteWanderActivity.toUpperTrimmed(editText5.getText().toString()));
                    return;
                }
                int i7 = AMClienteWanderActivity.defaultRequestCode;
                aMClienteWanderActivity.getClass();
                return;
        }
    }
}
