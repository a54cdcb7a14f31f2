/*
 * Opens the barcode scanning screen from a dialog button and launches it for a result, so the
 * scanned value comes back to the catalog activity.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class BarcodeScanClickListener implements DialogInterface.OnClickListener {
    public final WizardOrder2CatalogActivity activity;

    public BarcodeScanClickListener(WizardOrder2CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity.getApplicationContext(), BarCodeActivity.class);

        // The scan is requested with the extra "barcode" set to true, and request code 3 lets the
        // activity's result callback tell this result apart.
        intent.putExtra("barcode", true);
        this.activity.startActivityForResult(intent, 3);
    }
}
