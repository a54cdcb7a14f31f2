package com.gartevik.glisergo;

import android.view.ViewTreeObserver;

/**
 * Closes the loading dialog once the product content has finished its first layout.
 */
public final class ProductosLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ProductosPreview.CargarTask cargarTask;

    public ProductosLayoutListener(ProductosPreview.CargarTask cargarTask) {
        this.cargarTask = cargarTask;
    }

    @Override
    public void onGlobalLayout() {
        cargarTask.dialog.dismiss();
        // Unregistering makes this run only once. Without it, every later layout pass would call
        // dismiss again.
        cargarTask.activity.contenido.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
