/*
 * Dialog click listener with an empty body, so a click here performs no action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ClickNoOpListenerB implements DialogInterface.OnClickListener {
    public ClickNoOpListenerB() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
