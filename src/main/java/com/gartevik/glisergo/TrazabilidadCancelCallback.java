/*
 * Cancels the Trazabilidad screen's pending volleyRequest when the dialog reports a cancel.
 */
package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

public final class TrazabilidadCancelCallback implements DialogCancelListener {
    public final Trazabilidad trazabilidad;

    public TrazabilidadCancelCallback(Trazabilidad trazabilidad) {
        this.trazabilidad = trazabilidad;
    }

    @Override
    public void onCancel() {
        // A cancelled Volley request no longer delivers its response to its listeners.
        trazabilidad.volleyRequest.cancel();
    }

}
