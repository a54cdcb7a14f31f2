/*
 * No-op click listener: pressing the button runs no code here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class SilentDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
