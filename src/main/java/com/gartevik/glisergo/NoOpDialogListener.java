package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * No-op DialogInterface.OnClickListener used for dialog cancel buttons.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * Empty body on purpose; AlertDialog dismisses itself after a button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
