/*
 * Shared focus listener in which kind selects the target activity and the behavior. For kind 0,
 * gaining focus moves focus to etDescuento and selects its text. For any other kind, losing focus
 * calls the Wizard_order_4_fin target's hideSoftInput. The target must be an instance of the class
 * that matches kind, or the cast throws ClassCastException.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;
    public FocusChangeHandler(androidx.appcompat.app.AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        switch (kind) {
            case 0:
                ClienteEreciboMediopagoDescuento clienteEreciboMediopagoDescuento = (ClienteEreciboMediopagoDescuento) target;
                if (focused) {
                    clienteEreciboMediopagoDescuento.etDescuento.requestFocus();
                    clienteEreciboMediopagoDescuento.etDescuento.selectAll();
                }
                break;
            default:
                Wizard_order_4_fin thisInstance = (Wizard_order_4_fin) target;
                if (!focused) {
                    thisInstance.hideSoftInput();
                }
        }
    }
}
