/*
 * Button listener that does nothing, so a click only closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
