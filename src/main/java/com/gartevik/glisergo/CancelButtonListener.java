package com.gartevik.glisergo;

import android.graphics.Bitmap;
import android.view.View;

import helper.AppDatabase;

/**
 * Cancel button handler for the pending-item dialog, attached in onShow.
 */
public final class CancelButtonListener implements View.OnClickListener {
    public final PendingConfirmShowListener showListener;

    public CancelButtonListener(PendingConfirmShowListener l) {
        this.showListener = l;
    }

    /**
     * Closes the dialog and deletes the pending entry named by the broadcast's idinterno, tipo and
     * enabled extras. It then starts a new LoadActividadesTask.
     */
    @Override
    public final void onClick(View v) {
        PendingConfirmShowListener s = this.showListener;
        s.alertDialog.dismiss();
        ResponseReceiver r = s.receiver;
        AppDatabase.getInstance(r.actividades).deletePending(s.intent.getStringExtra("idinterno"), "", s.intent.getStringExtra("tipo"), s.intent.getStringExtra("enabled"), true);
        r.actividades.new LoadActividadesTask().execute(new Bitmap[0]);
    }
}
