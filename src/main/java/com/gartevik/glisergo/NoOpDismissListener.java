/*
 * Dismiss handler with an empty body; dismissing the dialog causes nothing else.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
