/*
 * Handles clicks on the quick-load screen. The mode passed in picks one of two behaviours. Mode 0
 * calls setModo(true) and empties the item list. Any other mode reopens code search with the
 * keyboard shown when txt_codigo reads "CANTIDAD", and otherwise clears the code field and hides
 * the keyboard; it then empties the list as well.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import adaptadores.StringViewUtils;
import helper.HelperApp;

public final class CargaRapidaClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 runs the first case, and every other value, not only 1, runs
     * the default case.
     */
    public final int mode;
    public final CargaRapidaActivity activity;

    public CargaRapidaClickListener(CargaRapidaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.setModo(true);
                activity.clearItems();
                break;
            default:
                if (StringViewUtils.textEquals(
                        activity.txt_codigo,
                        "CANTIDAD")) {
                    activity.setModo(true);
                    activity.codigoLayout.setHint(
                            "Buscar por Código");
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // IME_ACTION_DONE sets the keyboard's action key to Done on the code field
                    // before showKeyboard raises the keyboard.
                    activity.codigo_edittext
                            .setImeOptions(EditorInfo.IME_ACTION_DONE);
                    HelperApp.showKeyboard(activity);
                } else {
                    activity.codigo_edittext.setText("");
                    activity.hideKeyboardView(v);
                }
                // Both sides of the "CANTIDAD" check end here, so the list is cleared either way.
                activity.clearItems();
                break;
        }
    }
}
