/*
 * Positive button handler for result dialogs: it either closes this activity and those below it
 * with the same affinity, or just dismisses the dialog. The ResultDialogShowListener path is
 * tested first when set, and its finishActivity flag decides; otherwise
 * MessageDialogShowListener's finishApp flag decides.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishOrDismissClickListener implements View.OnClickListener {
    public final MessageDialogShowListener showListener;

    @Override
    public final void onClick(View v) {
        if (resultListener != null) {
            if (resultListener.finishActivity)
                resultListener.receiver.activity.finishAffinity();
            else
                resultListener.dialog.dismiss();
            return;
        }
        MessageDialogShowListener listener = showListener;
        // finishApp is true when the receipt reply reported a closed session.
        if (listener.finishApp) {
            listener.receiver.activity.finishAffinity();
        } else {
            listener.dialog.dismiss();
        }
    }

    public FinishOrDismissClickListener(MessageDialogShowListener showListener) {
        this.showListener = showListener;
    }

    /** Set instead of showListener for the quote's send-result dialog (PresupuestoResultReceiver). */
    public ResultDialogShowListener resultListener;

    public FinishOrDismissClickListener(ResultDialogShowListener s) {
        this.showListener = null;
        resultListener = s;
    }
}
