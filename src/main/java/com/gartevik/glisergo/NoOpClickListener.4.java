/*
 * Dialog click listener with an empty body, leaving only the dialog's default button handling.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
