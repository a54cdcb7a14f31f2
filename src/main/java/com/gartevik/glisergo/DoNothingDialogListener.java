/*
 * Dialog click handler that does nothing, whichever button was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DoNothingDialogListener implements DialogInterface.OnClickListener {
    public DoNothingDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) { }
}
