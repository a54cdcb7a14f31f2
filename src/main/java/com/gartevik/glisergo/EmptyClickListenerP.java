/*
 * No-op DialogInterface click handler; it holds no fields and ignores its arguments.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListenerP implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        /* empty */
    }
}
