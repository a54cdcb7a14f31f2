/*
 * Dialog button handler that does nothing, so the dialog's own default close behavior is its only
 * effect.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener4 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
