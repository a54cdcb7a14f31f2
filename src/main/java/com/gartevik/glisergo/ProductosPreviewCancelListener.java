/*
 * Cancels the ProductosPreviewCatalogo screen's pending task when its dialog is cancelled.
 */
package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

public final class ProductosPreviewCancelListener implements DialogCancelListener {
    public final ProductosPreviewCatalogo catalogo;

    public ProductosPreviewCancelListener(ProductosPreviewCatalogo productosPreviewCatalogo) {
        this.catalogo = productosPreviewCatalogo;
    }

    @Override // dialogs.DialogCancelListener
    public final void onCancel() {
        this.catalogo.pendingTask.cancel();
    }
}
