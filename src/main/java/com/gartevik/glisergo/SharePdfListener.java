/*
 * PDF action callbacks for the Estadisticas screen: cancel only closes the progress dialog, while
 * share closes it and offers the PDF in dir through a share chooser.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import helper.DownloadStorage;

import java.io.File;

import dialogs.ProgressWaitDialog;
import pdf.PdfActions;

public final class SharePdfListener implements PdfActions.PdfActionListener {

    public final Estadisticas activity;
    public final ProgressWaitDialog dialog;
    public final File dir;

    public SharePdfListener(Estadisticas activity, ProgressWaitDialog dialog, File dir) {
        this.activity = activity;
        this.dialog = dialog;
        this.dir = dir;
    }

    @Override
    public final void cancelShare() {
        dialog.dismiss();
    }

    @Override
    public final void sharePdf() {
        dialog.dismiss();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        // Lets the receiving app read the shared file.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri pdfUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The name goes through DownloadStorage.buildFileName in both branches, so both
            // resolve the same file.
            File newFile = new File(dir, DownloadStorage.buildFileName(activity.fileName));
            pdfUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", newFile);
        } else {
            pdfUri = Uri.fromFile(new File(dir, DownloadStorage.buildFileName(activity.fileName)));
        }
        share.putExtra(Intent.EXTRA_STREAM, pdfUri);
        activity.startActivity(Intent.createChooser(share, "Compartir vía"));
    }
}
