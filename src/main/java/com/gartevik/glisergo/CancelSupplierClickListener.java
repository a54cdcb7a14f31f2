/*
 * Click handler that closes the supplier screen with a cancelled result.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.view.View;

public final class CancelSupplierClickListener implements View.OnClickListener {
    public final Proveedores activity;

    public CancelSupplierClickListener(Proveedores activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before finish so the launching activity receives RESULT_CANCELED when this one
        // closes.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
