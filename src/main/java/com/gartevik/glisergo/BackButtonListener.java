/*
 * Click handler that calls the activity's onBackPressed, so the view acts like the system back
 * key.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class BackButtonListener implements View.OnClickListener {
    public final Wizard_order_4_fin_devoluciones activity;

    public BackButtonListener(Wizard_order_4_fin_devoluciones activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
