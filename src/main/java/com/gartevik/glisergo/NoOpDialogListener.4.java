/*
 * Dialog click listener whose onClick ignores every button and index.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
