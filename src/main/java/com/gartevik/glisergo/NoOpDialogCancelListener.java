/*
 * Dialog click handler with an empty body, so a click runs no code here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
