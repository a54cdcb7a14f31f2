/*
 * Cancels the given AsyncTask, interrupting it if running, when the dialog it is attached to is
 * cancelled.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;

import dialogs.DialogCancelListener;

public final class TaskCancelListener implements DialogCancelListener {

    private final AsyncTask task;

    public TaskCancelListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel() {
        task.cancel(true);
    }
}
