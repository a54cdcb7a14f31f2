/*
 * Dialog button handler that closes the Trazabilidad screen by calling finish() on it, whichever
 * button it is attached to.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class TraceabilityFinishListener implements DialogInterface.OnClickListener {
    public final Trazabilidad trazabilidad;

    public TraceabilityFinishListener(Trazabilidad trazabilidad) {
        this.trazabilidad = trazabilidad;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        trazabilidad.finish();
    }
}
