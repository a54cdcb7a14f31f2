/*
 * Dialog click handler that ignores which button was pressed and calls openTareaActivity(false) on
 * the TareasListActivity it was built with.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelTareasDialogListener implements DialogInterface.OnClickListener {
    public final TareasListActivity activity;

    public CancelTareasDialogListener(TareasListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.openTareaActivity(false);
    }
}
