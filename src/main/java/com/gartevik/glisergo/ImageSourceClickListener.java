/*
 * Turns the choice in a two-item image source dialog into an activity started for a result on
 * CrearReclamo. Item 0 starts a gallery pick and item 1 starts a camera capture. The source value,
 * 1 to 3, selects one of three request codes for each action, so every source and action pair gets
 * its own code.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

public final class ImageSourceClickListener implements DialogInterface.OnClickListener {
    public final CrearReclamo activity;
    /**
     * Expected to be 1, 2 or 3; any other value starts nothing. A dialog index other than 0 or 1
     * also starts nothing.
     */
    public final int source;
    public ImageSourceClickListener(CrearReclamo reclamo, int src_type) {
        this.activity = reclamo;
        this.source = src_type;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int src = source;
        switch (i) {
            case 0:
                // Pick from the gallery: request codes 1..3
                switch (src) {
                    case 1:
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                        break;
                    case 2:
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                        break;
                    case 3:
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
                        break;
                }
                break;
            case 1:
                // Capture with the camera: request codes 4..6
                switch (src) {
                    case 1:
                        // The camera request code is the source plus 3; for example, source 2
                        // gives code 5.
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4);
                        break;
                    case 2:
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 5);
                        break;
                    case 3:
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 6);
                        break;
                }
                break;
        }
    }
}
