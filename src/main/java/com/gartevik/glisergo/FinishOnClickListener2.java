/*
 * View click listener that finishes the SeleccionarFilesActivity it holds on any click of the view
 * it is set on.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishOnClickListener2 implements View.OnClickListener {

    public final SeleccionarFilesActivity activity;

    public FinishOnClickListener2(final SeleccionarFilesActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) { this.activity.finish(); }
}
