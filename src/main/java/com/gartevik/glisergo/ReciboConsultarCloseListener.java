/*
 * Click listener that finishes ClienteConsultarRecibosActivity when the view it is attached to is
 * clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ReciboConsultarCloseListener implements View.OnClickListener {

    public final ClienteConsultarRecibosActivity activity;

    public ReciboConsultarCloseListener(ClienteConsultarRecibosActivity clienteConsultarRecibosActivity) {
        activity = clienteConsultarRecibosActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
