/*
 * Ends MedioCobroE when the dialog's button is pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Closes MedioCobroE from its "no accounts" dialog.
 */
public final class FinishOnClickListener6 implements DialogInterface.OnClickListener {
    public final MedioCobroE activity;

    public FinishOnClickListener6(MedioCobroE activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The screen closes, whichever button carried this listener.
        activity.finish();
    }
}
