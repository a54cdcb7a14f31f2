package com.gartevik.glisergo;

import android.view.View;

/**
 * View click listener that does nothing.
 */
public final class NoOpViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
