package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * No-op DialogInterface.OnClickListener for dialog buttons that only close the dialog.
 */
public final class DialogNoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {}
}
