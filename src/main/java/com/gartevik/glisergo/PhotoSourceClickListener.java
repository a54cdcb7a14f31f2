/*
 * Handles the photo source dialog: item 0 takes a picture with the camera app, and any other item
 * picks an image from the gallery. Both results return to FichaActivity, with request code 2 for
 * the camera and 1 for the gallery.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

public final class PhotoSourceClickListener implements DialogInterface.OnClickListener {
    public final FichaActivity activity;

    public PhotoSourceClickListener(FichaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Above API 21, camera and fine-location permissions must both be granted. If either
            // is missing, they are requested with code 1 and the camera is not launched on this
            // press, so the user must pick again after granting. Older versions launch the camera
            // directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                int requestCode = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
                int locationPermission = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean hasPerm = requestCode == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED;

                if (!hasPerm) {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, FichaActivity.permisosCamara, 1);
                }

                if (hasPerm) {
                    activity.startActivityForResult(takePhoto, 2);
                }
            }
            else {
                activity.startActivityForResult(takePhoto, 2);
            }
        }
        else {
            Intent pickFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            activity.startActivityForResult(pickFromGallery, 1);
        }
    }
}
