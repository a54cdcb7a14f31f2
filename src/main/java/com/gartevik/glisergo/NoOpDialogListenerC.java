/*
 * Empty dialog click handler; pressing its button runs no code of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListenerC implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
