/*
 * Does nothing when clicked; the dialog still closes on its own after the click.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogClickListener4 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentional no-op.
    }
}
