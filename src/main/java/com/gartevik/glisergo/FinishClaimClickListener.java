/*
 * Click handler that closes the claim creation screen without setting a result.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishClaimClickListener implements View.OnClickListener {
    public final CrearReclamo activity;

    public FinishClaimClickListener(CrearReclamo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
