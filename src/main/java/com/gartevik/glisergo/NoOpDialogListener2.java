/*
 * Dialog button listener that takes no action on click, whatever the button id.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
    }
}
