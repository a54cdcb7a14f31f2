/*
 * Dialog click handler that closes ImageDownloadActivity, whichever button was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ImageDownloadCloseListener implements DialogInterface.OnClickListener {
    private final ImageDownloadActivity activity;

    public ImageDownloadCloseListener(ImageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
