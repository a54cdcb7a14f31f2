package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * On confirm, creates a PreviewLoadTask for the range start to end, keeps it in
 * productos.previewTask and runs it on the thread pool executor, so it does not wait behind other
 * tasks on the default serial executor.
 */
public final class ProductosStartTaskClickListener implements DialogInterface.OnClickListener {
    public final Productos productos;
    public final int start;
    public final int end;

    public ProductosStartTaskClickListener(Productos productos, int start, int end) {
        this.productos = productos;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        productos.previewTask = productos.new PreviewLoadTask(start, end);
        productos.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
