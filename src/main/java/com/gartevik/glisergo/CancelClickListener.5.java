/*
 * Dialog button listener that does nothing, so pressing the button only dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        return;
    }
}
