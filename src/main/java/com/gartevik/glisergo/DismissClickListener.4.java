/*
 * Handles a dialog click by doing nothing, leaving any dismissal to the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int result_code) {
    }
}
