/*
 * Cancel handler of the retry prompt. It closes the dialog, then deletes the pending record
 * identified by the "idinterno", "tipo" and "enabled" extras of the intent the receiver got.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.AppDatabase;

public final class ResendClickListener implements View.OnClickListener {
    public final ReportDialogShowListener showListener;

    public ResendClickListener(ReportDialogShowListener s) {
        showListener = s;
    }

    @Override
    public void onClick(View view) {
        showListener.dialog.dismiss();
        AppDatabase sqLite = AppDatabase.getInstance(showListener.receiver.activity);
        sqLite.deletePending(showListener.intent.getStringExtra("idinterno"), "",
                showListener.intent.getStringExtra("tipo"),
                showListener.intent.getStringExtra("enabled"), true);
    }
}
