/*
 * Click handler for end icons on the electronic cheque screen, with the action chosen by kind.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class EndIconClickListener implements View.OnClickListener {
    public final int kind;
    public final ClienteEreciboMediopagoChequeElectronico screen;

    public EndIconClickListener(ClienteEreciboMediopagoChequeElectronico screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Kind 0 opens the due-date picker offset by the negated payment days, so "30"
                // gives -30. A non-integer value makes parseInt throw NumberFormatException.
                int days = Integer.parseInt(this.screen.paymentDays) * -1;
                ClienteEreciboMediopagoChequeElectronico screen = this.screen;
                screen.showDatePicker("edit_dia_vto", days);
                break;
            default:
                // Any other kind clears the CUIT field and its error message.
                this.screen.cuitInput.setText("");
                this.screen.cuitLayout.setError(null);
                break;
        }
    }
}
