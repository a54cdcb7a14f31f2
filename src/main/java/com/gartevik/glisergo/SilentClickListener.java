/*
 * Dialog click listener with an empty body; a click only gets the dialog's default handling.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class SilentClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Silent listener.
    }

}
