package com.gartevik.glisergo;

import android.view.View;

/**
 * SeleccionarFilesActivity's toolbar navigation: closes the screen, keeping the chosen files.
 */
public final class NavigationClickListener2 implements View.OnClickListener {
    public final SeleccionarFilesActivity activity;

    public NavigationClickListener2(SeleccionarFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
