/*
 * Holds no state, and a click on any button index runs no code here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * No-op dialog click listener.
 */
public final class EmptyDialogClickListener4 implements DialogInterface.OnClickListener {
    public EmptyDialogClickListener4() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
