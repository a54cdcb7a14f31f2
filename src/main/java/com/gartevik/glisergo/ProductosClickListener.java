/*
 * Dialog button handler that starts a new Productos.DataLoadTask with argument 0, whatever button
 * was pressed. The task runs on the shared thread-pool executor, so it can run in parallel with
 * other tasks.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class ProductosClickListener implements DialogInterface.OnClickListener {
    public final Productos productos;

    public ProductosClickListener(Productos productos) {
        this.productos = productos;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Productos productos = this.productos;
        productos.new DataLoadTask(productos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }
}
