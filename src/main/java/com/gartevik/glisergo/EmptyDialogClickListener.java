/*
 * Dialog click handler with an empty body, for a button that needs no action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
