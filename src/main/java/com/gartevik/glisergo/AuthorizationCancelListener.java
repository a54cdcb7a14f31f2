/*
 * Cancelling the dialog calls cancel() on the autorizacionRequest held by the PedidosAutorizacion
 * activity, read at cancel time, not at construction.
 */
package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

public final class AuthorizationCancelListener implements DialogCancelListener {
    public final PedidosAutorizacion authActivity;

    public AuthorizationCancelListener(PedidosAutorizacion activity) {
        authActivity = activity;
    }

    @Override
    public final void onCancel() {
        authActivity.autorizacionRequest.cancel();
    }
}
