package com.gartevik.glisergo;

import adaptadores.ImageFileAdapter;

/**
 * Runnable that sets an ImageFileAdapter holding the activity's file list
 * on the recycler view of SeleccionarFilesActivity.
 */
public final class UpdateFilesAdapterRunnable implements Runnable {
    public final SeleccionarFilesActivity.LoadFileTask owner;

    public UpdateFilesAdapterRunnable(SeleccionarFilesActivity.LoadFileTask owner) {
        this.owner = owner;
    }

    /**
     * Sets an adapter on a view, so this must run on the main thread. Each run builds a new
     * adapter from the current file list.
     */
    @Override
    public void run() {
        SeleccionarFilesActivity parent = owner.activity;
        parent.recyclerView.setAdapter(new ImageFileAdapter(parent, owner.activity.files, owner.activity.user));
    }
}
