/*
 * Click handler that closes the EclientesCuentaCorriente screen by calling finish() on the
 * activity it was built with.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final EclientesCuentaCorriente activity;

    public CloseClickListener(EclientesCuentaCorriente activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
