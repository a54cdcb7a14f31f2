/*
 * Empty dialog click listener: any button wired to it does no extra work.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListenerQ implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        /* empty */
    }
}
