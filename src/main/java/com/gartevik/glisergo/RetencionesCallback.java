/*
 * Relays AttachPreviewDialog events to ClienteEreciboMediopagoRetenciones. Clearing the image
 * empties imagenPath and marks the old image for deletion, and selecting one copies the dialog's
 * path.
 */
package com.gartevik.glisergo;

import dialogs.AttachPreviewDialog;

public final class RetencionesCallback implements AttachPreviewDialog.Callback {
    public final ClienteEreciboMediopagoRetenciones retenciones;

    public RetencionesCallback(ClienteEreciboMediopagoRetenciones clienteEreciboMediopagoRetenciones) {
        this.retenciones = clienteEreciboMediopagoRetenciones;
    }

    @Override // dialogs.AttachPreviewDialog.Callback
    public final void onImageCleared() {
        ClienteEreciboMediopagoRetenciones clienteEreciboMediopagoRetenciones = this.retenciones;
        clienteEreciboMediopagoRetenciones.imagenPath = "";
        clienteEreciboMediopagoRetenciones.deleteOldImage = true;
    }

    @Override // dialogs.AttachPreviewDialog.Callback
    public final void onImageSelected(AttachPreviewDialog attachPreviewDialog) {
        // Selecting does not reset deleteOldImage, so a clear followed by a new pick leaves it
        // true.
        this.retenciones.imagenPath = attachPreviewDialog.imagePath;
    }
}
