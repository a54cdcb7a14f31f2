/*
 * Dialog button listener that closes its dialog when pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
