/*
 * Dialog click handler that does nothing, for buttons needing no action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Sin acción.
    }
}
