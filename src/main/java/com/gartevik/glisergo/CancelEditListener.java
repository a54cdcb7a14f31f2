/*
 * Dialog click listener whose onClick ignores both the dialog and the button index.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelEditListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
