/*
 * Handles the keyboard's Next action for two screens, chosen by mode. Modes 0 to 2 each watch one
 * discount field of CargaRapidaActivity. When that field reads exactly "100", Next drops its
 * focus, hides the keyboard and consumes the event. Any other mode checks the quantity field of
 * Wizard_order_2_pro_p1 and marks an error when Next is pressed on a value of zero or less.
 * Returning false lets the default Next handling move focus on.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

import androidx.appcompat.app.AppCompatActivity;

import helper.HelperApp;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    /**
     * Mode 0 watches txtDto5, 1 watches txtDto and 2 watches txtDto3; anything else runs the
     * quantity check.
     */
    public final int mode;
    public final AppCompatActivity host;

    public EditorActionHandler(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        final AppCompatActivity activity = this.host;
        switch (this.mode) {
            case 0:
                CargaRapidaActivity cargaRapidaActivity = (CargaRapidaActivity) activity;
                // Only IME_ACTION_NEXT is handled here; Done, Go and every other action return
                // false.
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    cargaRapidaActivity.getClass();
                    return false;
                } else if (!UiHelpers.textEquals(cargaRapidaActivity.txtDto5, "100")) {
                    return false;
                } else {
                    cargaRapidaActivity.txtDto5.clearFocus();
                    cargaRapidaActivity.hideKeyboardView(view);
                    return true;
                }
            case 1:
                CargaRapidaActivity cargaRapidaActivity2 = (CargaRapidaActivity) activity;
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    cargaRapidaActivity2.getClass();
                    return false;
                } else if (!UiHelpers.textEquals(cargaRapidaActivity2.txtDto, "100")) {
                    return false;
                } else {
                    cargaRapidaActivity2.txtDto.clearFocus();
                    cargaRapidaActivity2.hideKeyboardView(view);
                    return true;
                }
            case 2:
                CargaRapidaActivity cargaRapidaActivity3 = (CargaRapidaActivity) activity;
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    cargaRapidaActivity3.getClass();
                    return false;
                } else if (!UiHelpers.textEquals(cargaRapidaActivity3.txtDto3, "100")) {
                    return false;
                } else {
                    cargaRapidaActivity3.txtDto3.clearFocus();
                    cargaRapidaActivity3.hideKeyboardView(view);
                    return true;
                }
            default:
                final Wizard_order_2_pro_p1 wizard_order_2_pro_p1 = (Wizard_order_2_pro_p1) activity;
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    wizard_order_2_pro_p1.getClass();
                    return false;
                } else if (!(HelperApp.parseDouble(wizard_order_2_pro_p1.quantityInput, true) <= 0.0d)) {
                    return false;
                } else {
                    wizard_order_2_pro_p1.quantityInput.setError("Ingrese un valor válido");
                    return true;
                }
        }
    }
}
