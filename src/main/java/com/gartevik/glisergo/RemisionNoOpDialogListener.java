/*
 * Dialog button listener with an empty body; a click has no effect of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

// No-op dialog button listener
public final class RemisionNoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
