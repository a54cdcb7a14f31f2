package com.gartevik.glisergo;

import android.view.View;

public final class MessageDialogClickListener implements View.OnClickListener {

    public final MessageDialogShowListener showListener;

    public MessageDialogClickListener(MessageDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        // finishApp finishes every activity in this task. Otherwise only the dialog closes and the
        // wizard stays.
        if (showListener.finishApp) showListener.receiver.activity.finishAffinity();
        else showListener.dialog.dismiss();
    }
}
