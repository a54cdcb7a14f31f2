/*
 * Handles a dialog click by doing nothing, whichever button or item was chosen.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoopDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int result_code) {
    }
}
