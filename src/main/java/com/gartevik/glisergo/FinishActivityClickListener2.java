/*
 * Closes the survey screen when the toolbar's navigation icon is tapped.
 */
package com.gartevik.glisergo;

import android.view.View;

/**
 * EncuestaActivity's toolbar navigation: closes the survey screen.
 */
public final class FinishActivityClickListener2 implements View.OnClickListener {
    public final EncuestaActivity activity;

    public FinishActivityClickListener2(EncuestaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // finish() ends the activity and hands control back to the previous screen.
        activity.finish();
    }
}
