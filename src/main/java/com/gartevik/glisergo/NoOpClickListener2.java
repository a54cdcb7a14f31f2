package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpClickListener2 implements DialogInterface.OnClickListener {

    /**
     * Clicking still closes an AlertDialog, because its buttons dismiss by default.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
