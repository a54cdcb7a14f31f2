/*
 * Dialog button listener whose click does nothing beyond the dialog's default dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // do nothing
    }
}
