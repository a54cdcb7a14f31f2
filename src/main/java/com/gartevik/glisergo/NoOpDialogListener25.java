/*
 * Empty dialog click handler, giving a button that runs no code of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener25 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
