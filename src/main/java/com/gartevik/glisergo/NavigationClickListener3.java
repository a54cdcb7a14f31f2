/*
 * Keeps one Wizard_order_3_det_comodato screen and forwards every click to its finishWithResult,
 * whichever view was clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

/**
 * Click listener that calls finishWithResult() on Wizard_order_3_det_comodato.
 */
public final class NavigationClickListener3 implements View.OnClickListener {
    public final Wizard_order_3_det_comodato screen;

    public NavigationClickListener3(Wizard_order_3_det_comodato screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        this.screen.finishWithResult();
    }
}
