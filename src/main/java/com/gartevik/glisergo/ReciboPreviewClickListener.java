/*
 * Click handler that shows the receipt activity's ponderacionDialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ReciboPreviewClickListener implements View.OnClickListener {
    private final ClienteGeneracionReciboActivity activity;

    public ReciboPreviewClickListener(ClienteGeneracionReciboActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.ponderacionDialog.show();
    }
}
