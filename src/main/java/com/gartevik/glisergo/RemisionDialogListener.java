/*
 * Dialog click handler that starts the remission activity's barcode scanner, whichever button was
 * pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class RemisionDialogListener implements DialogInterface.OnClickListener {
    private final Wizard_order_2_pro_p1_remision activity;

    public RemisionDialogListener(Wizard_order_2_pro_p1_remision activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.launchBarcodeScanner();
    }
}
