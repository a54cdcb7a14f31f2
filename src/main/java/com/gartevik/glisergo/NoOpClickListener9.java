/*
 * Dialog button handler whose onClick is empty, for buttons that need no extra action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener9 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
