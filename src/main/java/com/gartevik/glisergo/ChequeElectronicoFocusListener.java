/*
 * Focus listener that validates one input of the electronic-cheque wizard, chosen by kind, and
 * sets or clears the error on the matching layout. Kind 0 (bank) and kinds 4 and above (cheque
 * number) validate only when focus leaves the field. Kinds 1 to 3 (account, CUIT, concept)
 * re-check on every focus change, gained or lost.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.view.View;

public final class ChequeElectronicoFocusListener implements View.OnFocusChangeListener {
    public final ClienteEreciboMediopagoChequeElectronico wizard;
    public final int kind;

    public ChequeElectronicoFocusListener(ClienteEreciboMediopagoChequeElectronico wizard, int kind) {
        this.kind = kind;
        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ClienteEreciboMediopagoChequeElectronico wizard = this.wizard;
        switch (kind) {
            case 0:
                if (!hasFocus) {
                    // The bank text must be non-empty and be contained in wizard.bankNames, so
                    // free text that matches no loaded bank name is flagged.
                    if (wizard.bankInput.getText().toString().length() == 0) {
                        wizard.bankLayout.setError("Debe ingresar un banco");
                    } else if (!wizard.bankNames.contains(wizard.bankInput.getText().toString())) {
                        wizard.bankLayout.setError("Debe ingresar un banco válido");
                    } else {
                        wizard.bankLayout.setError(null);
                    }
                }
                return;
            case 1:
                // The error appears only when the field is empty and accountRequired equals "2";
                // any other flag value makes the field optional. The flag must not be null,
                // because equals is called on it.
                if (UiHelpers.textLength(wizard.accountInput) != 0 || !wizard.accountRequired.equals("2")) {
                    wizard.accountLayout.setError(null);
                } else {
                    wizard.accountLayout.setError("Debe ingresar número de cuenta");
                }
                return;
            case 2:
                if (UiHelpers.textLength(wizard.cuitInput) != 0 || !wizard.drawerRequired.equals("2")) {
                    wizard.cuitLayout.setError(null);
                } else {
                    wizard.cuitLayout.setError("Debe ingresar el librador");
                }
                return;
            case 3:
                if (UiHelpers.textLength(wizard.conceptInput) != 0 || !wizard.conceptRequired.equals("2")) {
                    wizard.conceptLayout.setError(null);
                } else {
                    wizard.conceptLayout.setError("Debe ingresar el concepto");
                }
                return;
            default:
                if (!hasFocus) {
                    int numberLength = UiHelpers.textLength(wizard.numberInput);
                    if (numberLength == 0) {
                        wizard.numberLayout.setError("Debe ingresar un número de cheque");
                    } else if (numberLength < wizard.checkNumberLength) {
                        wizard.numberLayout.setError("Debe ingresar un número mayor a " + wizard.checkNumberLength);
                    } else {
                        wizard.numberLayout.setError(null);
                    }
                }
                return;
        }
    }
}
