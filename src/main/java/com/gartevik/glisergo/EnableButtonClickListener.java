package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that re-enables the loading button in TareasActivity
 * and refreshes it twice.
 */
public final class EnableButtonClickListener implements DialogInterface.OnClickListener {
    public final TareasActivity activity;

    public EnableButtonClickListener(TareasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Enabled and clickable are both restored so the loading button accepts taps again.
        activity.loadingButton.setEnabled(true);
        activity.loadingButton.setClickable(true);
        activity.loadingButton.reset();
        activity.loadingButton.reset();
    }
}
