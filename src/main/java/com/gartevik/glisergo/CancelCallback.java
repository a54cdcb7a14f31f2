/*
 * Passes a dialog cancel event to PedidosAutorizacion by calling cancel() on the activity's
 * autorizacionRequest when the dialog reports it was cancelled.
 */
package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

/** Cancels the dialog held by PedidosAutorizacion. */
public final class CancelCallback implements DialogCancelListener {
    public final PedidosAutorizacion activity;

    public CancelCallback(PedidosAutorizacion activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.autorizacionRequest.cancel();
    }
}
