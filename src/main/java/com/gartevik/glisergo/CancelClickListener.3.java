/*
 * Dialog click listener with an empty body; the dialog dismisses itself.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
