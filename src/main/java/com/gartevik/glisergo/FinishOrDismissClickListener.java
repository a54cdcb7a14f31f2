package com.gartevik.glisergo;

import android.view.View;

/**
 * Either ends the whole task stack or only closes the message dialog.
 */
public final class FinishOrDismissClickListener implements View.OnClickListener {
    public final MessageDialogShowListener showListener;

    @Override
    public final void onClick(View v) {
        MessageDialogShowListener listener = showListener;
        // finishApp carries the closed-session state worked out by the receiver.
        if (listener.finishApp) {
            listener.receiver.activity.finishAffinity();
        } else {
            listener.dialog.dismiss();
        }
    }

    public FinishOrDismissClickListener(MessageDialogShowListener showListener) {
        this.showListener = showListener;
    }
}
