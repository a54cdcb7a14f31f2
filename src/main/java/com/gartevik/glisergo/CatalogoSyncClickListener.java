/*
 * Dialog button handler that starts a new SyncTask for the given catalogue on each click, using
 * AsyncTask's shared thread pool so the task can run beside other tasks instead of waiting in a
 * serial queue.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class CatalogoSyncClickListener implements DialogInterface.OnClickListener {

    public CatalogoSyncClickListener(ProductosCatalogo catalogo) {
        this.catalogo = catalogo;
    }

    public final ProductosCatalogo catalogo;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        catalogo.new SyncTask(catalogo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }
}
