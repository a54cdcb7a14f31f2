/*
 * Dialog button handler that does nothing; the dialog's default button handling still applies.
 */
package com.gartevik.glisergo;

public final class NoOpAlertListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
    }
}
