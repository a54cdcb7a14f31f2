/*
 * Receives dialog button clicks and deliberately does nothing with them at all.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListenerM implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        /* empty */
    }
}
