package com.gartevik.glisergo;

import android.app.Dialog;
import android.net.Uri;
import android.util.Log;

import dialogs.ProgressWaitDialog;

import java.io.File;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

/**
 * On success, logs the result, deletes the local file behind uri, then dismisses the loading dialog.
 */
public final class UploadSuccessCallback implements OnSuccessListener {

    public final android.app.Activity activity;
    public final Uri uri;
    public final Dialog dialog;

    public UploadSuccessCallback(final android.app.Activity activity, final Uri uri, final ProgressWaitDialog dialog) {
        this.activity = activity;
        this.uri = uri;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(final Object o) {
        Log.e("url foto", ((UploadTask.TaskSnapshot)o).toString());
        final File file = new File(this.uri.getPath());
        // A missing file is skipped and a failed delete is only logged. The dialog is dismissed in
        // every case.
        if (file.exists()) {
            if (file.delete()) {
                Log.e("file Deleted :", this.uri.getPath());
            }
            else {
                Log.e("file v Deleted :", this.uri.getPath());
            }
        }
        dialog.dismiss();
    }
}
