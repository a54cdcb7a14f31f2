package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Confirming the dialog saves the task through saveTarea with true; the index of the clicked
 * button is ignored.
 */
public final class TareasConfirmClickListener implements DialogInterface.OnClickListener {
    public final TareasActivity activity;

    public TareasConfirmClickListener(TareasActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.saveTarea(true);
    }
}
