/*
 * When the code field loses focus, sets an error on it if its text, with dashes removed, fails
 * HelperApp.isValidCuit. A value that passes but was typed without dashes is rewritten with them.
 */
package adaptadores;

import android.view.View;

import helper.HelperApp;
import viewholders.EditFormHolder;

public final class CuitFocusChangeListener implements View.OnFocusChangeListener {
    public final EditFormHolder holder;
    public CuitFocusChangeListener(EditFormHolder holder) { this.holder = holder;}

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!HelperApp.isValidCuit(
                    this.holder.codeEdit.getText().toString().replace("-", ""))) {
                this.holder.codeEdit.setError("El cuit ingresado no es válido.");
            } else {
                String cuit = this.holder.codeEdit.getText().toString();
                if (!cuit.contains("-")) {
                    // Splits the text into the first two characters, the middle and the last one,
                    // so "20123456789" becomes "20-12345678-9".
                    String replacement = cuit.substring(0, 2) + "-"
                            + cuit.substring(2, cuit.length() - 1) + "-"
                            + cuit.substring(cuit.length() - 1, cuit.length());
                    this.holder.codeEdit.setText(replacement);
                }
            }
        }
    }
}
