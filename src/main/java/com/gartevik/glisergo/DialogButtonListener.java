package com.gartevik.glisergo;

import android.graphics.Bitmap;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final PendingMessageShowListener messageListener;

    public DialogButtonListener(PendingMessageShowListener l) {
        this.messageListener = l;
    }

    /**
     * With finishApp set, finishAffinity closes every activity in the task without dismissing the
     * dialog. Otherwise it dismisses and starts a new LoadActividadesTask.
     */
    @Override
    public final void onClick(View v) {
        PendingMessageShowListener l = this.messageListener;
        if (l.finishApp) {
            l.receiver.actividades.finishAffinity();
        } else {
            l.dialog.dismiss();
            l.receiver.actividades.new LoadActividadesTask().execute(new Bitmap[0]);
        }
    }
}
