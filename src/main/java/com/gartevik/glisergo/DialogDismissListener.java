package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * No-op DialogInterface.OnClickListener for dialog buttons that only close the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Left empty because the dialog closes on its own after a button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {}
}
