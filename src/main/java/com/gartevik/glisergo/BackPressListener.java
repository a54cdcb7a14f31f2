/*
 * Click listener that calls RemitoEntregaActivity's onBackPressed, so a button on that screen acts
 * like the system back key.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class BackPressListener implements View.OnClickListener {
    public final RemitoEntregaActivity activity;

    public BackPressListener(RemitoEntregaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
