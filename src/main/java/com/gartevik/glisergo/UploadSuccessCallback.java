package com.gartevik.glisergo;

import android.app.Dialog;
import android.net.Uri;
import android.util.Log;

import dialogs.LoadingDialog;

import java.io.File;

/**
 * On success, logs the result, deletes the local file behind uri, then hides the loading dialog.
 */
public final class UploadSuccessCallback implements z6.h_2 {

    public final CrearReclamo reclamo;
    public final Uri uri;
    public final Dialog dialog;

    public UploadSuccessCallback(final CrearReclamo reclamo, final Uri uri, final LoadingDialog dialog) {
        this.reclamo = reclamo;
        this.uri = uri;
        this.dialog = dialog;
    }

    @Override
    public final void b(final Object o) {
        Log.e("url foto", ((com.google.firebase.storage.u_2.b_2)o).toString());
        final File file = new File(this.uri.getPath());
        // A missing file is skipped and a failed delete is only logged. The dialog is hidden in
        // every case.
        if (file.exists()) {
            if (file.delete()) {
                Log.e("file Deleted :", this.uri.getPath());
            }
            else {
                Log.e("file v Deleted :", this.uri.getPath());
            }
        }
        dialog.hide();
    }
}
