package com.gartevik.glisergo;

import android.content.DialogInterface;

/** Stateless implementation of {@link DialogInterface.OnClickListener} that does nothing. */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Nothing to do here; this exists only so a button can be given a listener.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int whichButton) {
        // deliberately empty - acts as a no-op
    }
}
