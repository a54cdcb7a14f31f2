/*
 * OK-button handler for the result information dialog. If its show listener was built with
 * finishActivity set, it calls finishAffinity on the wizard; otherwise it only dismisses the
 * dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class InfoDialogOkListener implements View.OnClickListener {
    public final InfoDialogShowListener showListener;
    public void onClick(View v) {
        InfoDialogShowListener showListener = this.showListener;
        if (showListener.finishActivity) {
            showListener.receiver.wizard.finishAffinity();
        } else {
            showListener.dialog.dismiss();
        }
    }

    public InfoDialogOkListener(InfoDialogShowListener showListener) {
        this.showListener = showListener;
    }
}
