/*
 * A dialog click listener that ignores every click and keeps no state.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListenerE implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        /* empty */
    }
}
