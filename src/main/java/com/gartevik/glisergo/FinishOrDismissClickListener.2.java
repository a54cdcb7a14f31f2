/*
 * Click handler for the result dialog's button. When the show listener's finishActivity flag is
 * set it calls finishAffinity on the wizard activity; otherwise it only dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishOrDismissClickListener implements View.OnClickListener {
    public final ResultDialogShowListener showListener;

    public FinishOrDismissClickListener(ResultDialogShowListener s) {
        showListener = s;
    }

    @Override
    public void onClick(View view) {
        if (showListener.finishActivity)
            showListener.receiver.activity.finishAffinity();
        else
            showListener.dialog.dismiss();
    }
}
