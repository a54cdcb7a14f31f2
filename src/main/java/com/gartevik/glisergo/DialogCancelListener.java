package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * No-op DialogInterface.OnClickListener for dialog buttons that only close the dialog.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Empty on purpose; the dialog closes itself after a button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {}
}
