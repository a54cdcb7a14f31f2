/*
 * Dialog click handler that finishes PendientesActivity, whichever button was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class FinishOnClickListener3 implements DialogInterface.OnClickListener {
    private final PendientesActivity activity;

    public FinishOnClickListener3(PendientesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
