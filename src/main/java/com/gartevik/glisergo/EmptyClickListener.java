/*
 * Dialog button listener whose press runs no code of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
