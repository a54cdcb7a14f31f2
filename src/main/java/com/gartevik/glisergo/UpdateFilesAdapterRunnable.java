package com.gartevik.glisergo;

import adaptadores.ImageFileAdapter;

/**
 * Runnable that sets an ImageFileAdapter holding the activity's file list
 * on the grid of SeleccionarFilesActivity.
 */
public final class UpdateFilesAdapterRunnable implements Runnable {
    public final SeleccionarFilesActivity activity;

    public UpdateFilesAdapterRunnable(SeleccionarFilesActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets an adapter on a view, so this must run on the main thread. Each run builds a new
     * adapter from the current file list.
     */
    @Override
    public void run() {
        SeleccionarFilesActivity parent = activity;
        parent.gridView.setAdapter(new ImageFileAdapter(parent, activity.files, activity.user));
    }
}
