package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Products could not be synced (hybrid mode, offline): the confirm button loads the products
 * stored on the device, running Productos' DataLoadTask with argument 0.
 */
public final class OfflineSyncDialogListener implements DialogInterface.OnClickListener {
    public final Productos owner;

    public OfflineSyncDialogListener(Productos owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.new DataLoadTask(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }
}
