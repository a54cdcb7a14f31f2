package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Ignores dialog button clicks.
 */
public final class IgnoreClickListener implements DialogInterface.OnClickListener {
    /**
     * A dialog button using this listener still closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
