/*
 * Stores the result of an AttachPreviewDialog on one cheque. Picking an image copies the dialog's
 * path; clearing empties the path and sets deleteOldImage.
 */
package com.gartevik.glisergo;

import dialogs.AttachPreviewDialog;

public final class ChequeSelectionListener implements AttachPreviewDialog.Callback {
    public final ClienteEreciboMediopagoCheque cheque;

    public ChequeSelectionListener(ClienteEreciboMediopagoCheque cheque) {
        this.cheque = cheque;
    }

    @Override
    public void onImageSelected(AttachPreviewDialog dialog) {
        cheque.imagePath = dialog.imagePath;
    }

    @Override
    public void onImageCleared() {
        cheque.imagePath = "";
        cheque.deleteOldImage = true;
    }
}
