/*
 * Confirm handler of the retry prompt. It disables the wizard's next button and starts its loading
 * animation, calls confirmPresupuesto again with the stored comment and the arguments 1 and false,
 * and then dismisses the prompt.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ReportRetryClickListener implements View.OnClickListener {
    public final ReportDialogShowListener showListener;

    public ReportRetryClickListener(ReportDialogShowListener s) {
        showListener = s;
    }

    @Override
    public void onClick(View view) {
        showListener.receiver.activity.nextButton.setEnabled(false);
        showListener.receiver.activity.nextButton.setClickable(false);
        showListener.receiver.activity.nextButton.startLoading();
        showListener.receiver.activity.confirmPresupuesto(showListener.comment, 1, false);
        showListener.dialog.dismiss();
    }
}
