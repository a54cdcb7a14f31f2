/*
 * AttachPreviewDialog callback that records the attached image on the transfer payment screen.
 * Clearing empties photoPath and sets deleteOldFile. Selecting stores the dialog's imagePath and
 * leaves deleteOldFile as it was, so an earlier clear stays flagged.
 */
package com.gartevik.glisergo;

import dialogs.AttachPreviewDialog;

public final class TransferenciasSelectionListener implements AttachPreviewDialog.Callback {

    public final ClienteEreciboMediopagoTransferencias transferencias;

    public TransferenciasSelectionListener(ClienteEreciboMediopagoTransferencias clienteEreciboMediopagoTransferencias) {
        this.transferencias = clienteEreciboMediopagoTransferencias;
    }

    @Override
    public final void onImageCleared() {
        this.transferencias.photoPath = "";
        this.transferencias.deleteOldFile = true;
    }

    @Override
    public final void onImageSelected(AttachPreviewDialog attachPreviewDialog) {
        this.transferencias.photoPath = attachPreviewDialog.imagePath;
    }
}
