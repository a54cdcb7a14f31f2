/*
 * Click listener that finishes the Reclamos activity it was built with.
 */
package com.gartevik.glisergo;

import android.view.View;

// Cierra la Activity Reclamos.
public final class ReclamosCloseClickListener implements View.OnClickListener {

    public final Reclamos reclamos;

    public ReclamosCloseClickListener(Reclamos reclamos) {
        this.reclamos = reclamos;
    }

    @Override
    public void onClick(View v) {
        reclamos.finish();
    }
}
