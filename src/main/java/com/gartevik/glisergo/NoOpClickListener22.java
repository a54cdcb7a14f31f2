package com.gartevik.glisergo;

import android.content.DialogInterface;

/** Dialog click listener that does nothing. */
public final class NoOpClickListener22 implements DialogInterface.OnClickListener {
    /**
     * Takes no action; any closing is left to the dialog itself.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
