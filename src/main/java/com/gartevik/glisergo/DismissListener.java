/*
 * Dialog button handler whose onClick does nothing, for buttons that need no extra action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
