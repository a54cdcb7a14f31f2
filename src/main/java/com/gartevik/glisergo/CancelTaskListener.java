/*
 * Bridges a dialog cancel event to the wrapped AsyncTask, cancelling it with interruption allowed.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;

import dialogs.DialogCancelListener;

public final class CancelTaskListener implements DialogCancelListener {
    public final AsyncTask task;

    public CancelTaskListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel() {
        task.cancel(true);
    }
}
