/*
 * An empty click handler, so the dialog button it is attached to just closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
