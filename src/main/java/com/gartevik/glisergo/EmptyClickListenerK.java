/*
 * Dialog click listener with an empty body; clicks reach it and nothing happens.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListenerK implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        /* empty */
    }
}
