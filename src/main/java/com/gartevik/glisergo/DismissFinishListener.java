/*
 * Finishes the image download activity as soon as its dialog is dismissed, whatever caused the
 * dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissFinishListener implements DialogInterface.OnDismissListener {
    public final ImageDownloadActivity activity;

    public DismissFinishListener(ImageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        int i = ImageDownloadActivity.INITIAL_COUNT;
        // finish closes the activity itself, not just the dialog.
        activity.finish();
    }
}
