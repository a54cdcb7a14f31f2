/*
 * Closes the activity passed at construction when the dialog button it is bound to is pressed,
 * whatever button index arrives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final ImageDownloadActivity activity;

    public FinishActivityListener(ImageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

}
