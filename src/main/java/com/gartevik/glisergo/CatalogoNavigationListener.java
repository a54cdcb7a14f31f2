package com.gartevik.glisergo;

import android.view.View;

/**
 * The toolbar's back arrow on a catalogue level: leaves it the way the back key does, so the
 * level below reloads its pending document.
 */
public final class CatalogoNavigationListener implements View.OnClickListener {
    public final CatalogoBaseActivity activity;

    public CatalogoNavigationListener(CatalogoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
