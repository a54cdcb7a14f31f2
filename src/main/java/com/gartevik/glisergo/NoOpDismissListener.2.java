/*
 * Dialog button handler that performs no action; the dialog's default handling still applies.
 */
package com.gartevik.glisergo;

public final class NoOpDismissListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
    }
}
