package com.gartevik.glisergo;

import android.os.AsyncTask;

import dialogs.DialogCancelListener;

// Cancels the running task when the loading dialog is cancelled
public final class ProgressDialogCancelListener implements DialogCancelListener {
    /**
     * Links a loading dialog to its AsyncTask.
     */
    public final AsyncTask task;

    public ProgressDialogCancelListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel() {
        // true interrupts the background thread if it is already running.
        this.task.cancel(true);
    }
}
