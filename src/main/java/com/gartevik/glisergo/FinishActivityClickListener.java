/*
 * Keeps the PendientesActivity it was built with and finishes it on every click, whichever view
 * was clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

/**
 * Click listener that closes PendientesActivity by calling finish().
 */
public final class FinishActivityClickListener implements View.OnClickListener {
    public final PendientesActivity activity;

    public FinishActivityClickListener(PendientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
