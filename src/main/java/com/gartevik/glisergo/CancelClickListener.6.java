/*
 * A dialog button listener whose click does nothing, so pressing that button only closes the
 * dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
