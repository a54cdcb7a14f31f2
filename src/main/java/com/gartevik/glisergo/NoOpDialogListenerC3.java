/*
 * Dialog click handler whose onClick is empty, so a click runs nothing here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListenerC3 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
