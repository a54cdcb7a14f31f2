/*
 * Dialog button listener whose onClick body is empty and does nothing.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NeutralClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
