/*
 * Dialog click handler with an empty body; a click changes no state.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogClickListener13 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
