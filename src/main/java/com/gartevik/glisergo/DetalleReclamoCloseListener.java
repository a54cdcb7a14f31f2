/*
 * Close button handler that finishes the DetalleReclamo activity it was given, returning to the
 * screen beneath it.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class DetalleReclamoCloseListener implements View.OnClickListener {
    public final DetalleReclamo reclamo;

    public DetalleReclamoCloseListener(DetalleReclamo reclamo) {
        this.reclamo = reclamo;
    }

    @Override
    public final void onClick(View view) {
        reclamo.finish();
    }
}
