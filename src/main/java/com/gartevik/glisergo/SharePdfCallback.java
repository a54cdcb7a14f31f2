package com.gartevik.glisergo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import dialogs.ProgressWaitDialog;

import helper.DownloadStorage;

import java.io.File;

import pdf.PdfActions;

/**
 * PdfActions callback of HtmlDetalle.
 * Builds a shareable PDF URI (via FileProvider on Android 7+ or raw file URI
 * on older versions) from the given directory and launches an ACTION_SEND
 * chooser with the file. cancelShare just dismisses the dialog.
 */
public final class SharePdfCallback implements PdfActions.PdfActionListener {
    public final HtmlDetalle activity;
    public final ProgressWaitDialog dialog;
    public final File file;

    public SharePdfCallback(HtmlDetalle activity, ProgressWaitDialog dialog, File file) {
        this.activity = activity;
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    public void cancelShare() {
        dialog.dismiss();
    }

    /**
     * Dismisses the progress dialog first, then shares the file named by
     * buildFileName(activity.fileName) inside the directory held in file.
     */
    @Override
    public void sharePdf() {
        dialog.dismiss();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/pdf");
        // Lets the app picked in the chooser read the URI put in EXTRA_STREAM.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws.
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", new File(file, DownloadStorage.buildFileName(activity.fileName)));
        } else {
            uri = Uri.fromFile(new File(file, DownloadStorage.buildFileName(activity.fileName)));
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(sendIntent, "Compartir v\u00eda"));
    }
}
