package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Button listener that does nothing, so a click only closes the dialog.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
