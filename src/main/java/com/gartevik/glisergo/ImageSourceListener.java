/*
 * Handles the choice in an image-source dialog for a push notification: item 0 starts a gallery
 * pick with request code 1, item 1 starts a camera capture with request code 4.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

public final class ImageSourceListener implements DialogInterface.OnClickListener {

    public final CrearNotificacionPush push;
    public final int type;

    public ImageSourceListener(CrearNotificacionPush push) {
        this.push = push;
        // The constructor always sets type 1, so both choices act; results return to the
        // activity's onActivityResult under these codes, and any other item index does nothing.
        this.type = 1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CrearNotificacionPush activity = push;
        // 0 picks from the gallery, 1 opens the camera
        switch (which) {
            case 0:
                if (type == 1) {
                    Intent libreriaIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(libreriaIntent, 1);
                }
                break;
            case 1:
                if (type == 1) {
                    Intent camaraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.startActivityForResult(camaraIntent, 4);
                }
                break;
        }
    }
}
