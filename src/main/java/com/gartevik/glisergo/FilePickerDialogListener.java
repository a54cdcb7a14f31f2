/*
 * Handles a four-item attach menu in SeleccionarFilesActivity, where the item index chooses
 * camera, gallery image, PDF or spreadsheet. Each non-camera choice starts a picker with
 * startActivityForResult, and its result comes back to the activity under its own request code.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public final class FilePickerDialogListener implements DialogInterface.OnClickListener {
    public final SeleccionarFilesActivity activity;

    public FilePickerDialogListener(SeleccionarFilesActivity seleccionarFilesActivity) {
        this.activity = seleccionarFilesActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SeleccionarFilesActivity seleccionarFilesActivity = this.activity;
        // Index 0 is the camera, 1 the gallery (request 2), 2 a PDF (request 3) and 3 an Excel
        // file (request 4); any other index does nothing.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        // A wildcard type plus EXTRA_MIME_TYPES limits the picker to the two Excel
                        // formats, .xls and .xlsx.
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});
                        intent.addCategory("android.intent.category.OPENABLE");
                        seleccionarFilesActivity.startActivityForResult(Intent.createChooser(intent, "Seleccionar un .XLS"), 4);
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("application/pdf");
                    intent.addCategory("android.intent.category.OPENABLE");
                    seleccionarFilesActivity.startActivityForResult(Intent.createChooser(intent, "Seleccionar un .PDF"), 3);
                }
            } else {
                seleccionarFilesActivity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String[] strArr = SeleccionarFilesActivity.CAMERA_PERMISSIONS;
            boolean permisoCamara = ContextCompat.checkSelfPermission(seleccionarFilesActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
            // Without the permission, a request goes out with code 1 and this call takes no photo.
            if (!permisoCamara) {
                ActivityCompat.requestPermissions(seleccionarFilesActivity, strArr, 1);
            }
            if (permisoCamara) {
                SeleccionarFilesActivity.dispatchTakePictureIntent(seleccionarFilesActivity);
            }
        } else {
            SeleccionarFilesActivity.dispatchTakePictureIntent(seleccionarFilesActivity);
        }
    }
}
