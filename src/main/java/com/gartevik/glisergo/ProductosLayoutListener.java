/*
 * One-shot layout listener: on the next global layout of the pager, it dismisses the
 * PrepareDataTask's progress dialog and then unregisters itself.
 */
package com.gartevik.glisergo;

import android.view.ViewTreeObserver;

public final class ProductosLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ProductosPreview.PrepareDataTask cargarTask;

    public ProductosLayoutListener(ProductosPreview.PrepareDataTask cargarTask) {
        this.cargarTask = cargarTask;
    }

    @Override
    public void onGlobalLayout() {
        cargarTask.progressDialog.dismiss();
        // Unregistering here keeps later layout passes from running dismiss again.
        cargarTask.activity.pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
