/*
 * On any dialog button press, starts a new DataLoadTask for the Productos activity with 2 as its
 * only argument. The task runs on AsyncTask's shared thread pool, so it may run in parallel with
 * other tasks instead of queuing serially.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.List;

import modelos.ProductModel;

public final class ProductosReloadListener implements DialogInterface.OnClickListener {
    public final Productos productos;

    public ProductosReloadListener(Productos productos) {
        this.productos = productos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List<ProductModel> products = Productos.products;
        this.productos.new DataLoadTask(this.productos).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, 2);
    }

}
