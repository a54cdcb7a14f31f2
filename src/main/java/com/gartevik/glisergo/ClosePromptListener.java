package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Empty handler, so pressing the button just closes the prompt.
 */
public final class ClosePromptListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
