/*
 * Validates one field of the electronic cheque payment form on focus changes, with mode selecting
 * the field. Each mode pairs an input, its layout and a requirement flag. The layout shows a
 * Spanish error when the input is empty and its flag equals "2"; in every other case the error is
 * cleared. hasFocus is not read, so the check runs both when focus arrives and when it leaves.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class FieldFocusValidator implements View.OnFocusChangeListener {
    /**
     * Mode 0 is the branch, 1 the business name, 2 the postal code and 3 the beneficiary; any
     * other value is the comment field.
     */
    public final int mode;
    public final ClienteEreciboMediopagoChequeElectronico form;

    public FieldFocusValidator(ClienteEreciboMediopagoChequeElectronico clienteEreciboMediopagoChequeElectronico, int mode) {
        this.mode = mode;
        this.form = clienteEreciboMediopagoChequeElectronico;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        ClienteEreciboMediopagoChequeElectronico clienteEreciboMediopagoChequeElectronico = this.form;
        switch (mode) {
            case 0:
                // An error appears only when the field is empty and required. For example, length
                // 0 with flag "2" sets the message, while length 0 with flag "1", or any typed
                // text, clears it. The flag strings must be non-null because equals is called on
                // them.
                if (UiHelpers.textLength(clienteEreciboMediopagoChequeElectronico.branchInput) != 0 || !clienteEreciboMediopagoChequeElectronico.branchRequired.equals("2")) {
                    clienteEreciboMediopagoChequeElectronico.branchLayout.setError(null);
                    return;
                } else {
                    clienteEreciboMediopagoChequeElectronico.branchLayout.setError("Debe ingresar la sucursal del banco");
                    return;
                }
            case 1:
                if (UiHelpers.textLength(clienteEreciboMediopagoChequeElectronico.businessNameInput) != 0 || !clienteEreciboMediopagoChequeElectronico.businessNameRequired.equals("2")) {
                    clienteEreciboMediopagoChequeElectronico.businessNameLayout.setError(null);
                    return;
                } else {
                    clienteEreciboMediopagoChequeElectronico.businessNameLayout.setError("Debe ingresar la razon social");
                    return;
                }
            case 2:
                if (UiHelpers.textLength(clienteEreciboMediopagoChequeElectronico.postalCodeInput) != 0 || !clienteEreciboMediopagoChequeElectronico.postalCodeRequired.equals("2")) {
                    clienteEreciboMediopagoChequeElectronico.postalCodeLayout.setError(null);
                    return;
                } else {
                    clienteEreciboMediopagoChequeElectronico.postalCodeLayout.setError("Debe ingresar un código postal");
                    return;
                }
            case 3:
                if (UiHelpers.textLength(clienteEreciboMediopagoChequeElectronico.beneficiaryInput) != 0 || !clienteEreciboMediopagoChequeElectronico.beneficiaryRequired.equals("2")) {
                    clienteEreciboMediopagoChequeElectronico.beneficiaryLayout.setError(null);
                    return;
                } else {
                    clienteEreciboMediopagoChequeElectronico.beneficiaryLayout.setError("Debe ingresar el librador");
                    return;
                }
            default:
                // Every mode above 3 lands here and validates the comment field.
                if (UiHelpers.textLength(clienteEreciboMediopagoChequeElectronico.commentInput) != 0 || !clienteEreciboMediopagoChequeElectronico.commentRequired.equals("2")) {
                    clienteEreciboMediopagoChequeElectronico.commentLayout.setError(null);
                    return;
                } else {
                    clienteEreciboMediopagoChequeElectronico.commentLayout.setError("Debe ingresar el comentario");
                    return;
                }
        }
    }
}
