/*
 * Finishes the given MensajesReclamo activity when the view is clicked, returning to the previous
 * screen.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ReclamoCloseClickListener implements View.OnClickListener {
    public final MensajesReclamo reclamo;

    public ReclamoCloseClickListener(MensajesReclamo reclamo) {
        this.reclamo = reclamo;
    }

    @Override
    public final void onClick(View v) {
        this.reclamo.finish();
    }
}
