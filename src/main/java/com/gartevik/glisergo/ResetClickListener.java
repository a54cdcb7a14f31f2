/*
 * Opens the wizard's barcode scanner when the dialog button is pressed, whichever button or dialog
 * it is.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ResetClickListener implements DialogInterface.OnClickListener {

    public final Wizard_presupuesto_2_pro wizard;

    public ResetClickListener(Wizard_presupuesto_2_pro wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        wizard.openBarcodeScanner();
    }

}
