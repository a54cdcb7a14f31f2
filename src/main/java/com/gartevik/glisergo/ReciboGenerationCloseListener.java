/*
 * Click listener that finishes ClienteGeneracionReciboActivity when the view it is attached to is
 * clicked, closing that screen.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ReciboGenerationCloseListener implements View.OnClickListener {

    public final ClienteGeneracionReciboActivity activity;

    public ReciboGenerationCloseListener(ClienteGeneracionReciboActivity clienteGeneracionReciboActivity) {
        activity = clienteGeneracionReciboActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
