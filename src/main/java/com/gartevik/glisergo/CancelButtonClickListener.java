package com.gartevik.glisergo;

import android.view.View;

/**
 * Closes the confirmation dialog without resubmitting or changing anything.
 */
public final class CancelButtonClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener showListener;

    public CancelButtonClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public final void onClick(View v) {
        this.showListener.dialog.dismiss();
    }
}
