/*
 * Handles the image-source choice for MensajesReclamo. Index 0 opens the picker over external
 * images and index 1 opens camera capture, each started for a result with requestCodeGallery or
 * requestCodeCamera respectively.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

public final class ImagePickerClickListener implements DialogInterface.OnClickListener {
    public final MensajesReclamo reclamo;

    public ImagePickerClickListener(MensajesReclamo reclamo) {
        this.reclamo = reclamo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any other index, such as one of the dialog's buttons, starts nothing.
        switch (i) {
            case 0 -> { // Galería
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                reclamo.startActivityForResult(intent, reclamo.requestCodeGallery);
            }

            case 1 -> { // Cámara
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                reclamo.startActivityForResult(intent, reclamo.requestCodeCamera);
            }
        }
    }
}
