package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

/** Cancelling the wait dialog of ProductosPreview's share request cancels the request. */
public final class ProductosCancelListener implements DialogCancelListener {
    public final ProductosPreview preview;

    public ProductosCancelListener(ProductosPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void onCancel() {
        if (this.preview.pendingRequest != null) {
            this.preview.pendingRequest.cancel();
        }
    }
}
