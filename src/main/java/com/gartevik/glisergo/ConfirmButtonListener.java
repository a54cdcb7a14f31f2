/*
 * Handles the positive button of the pending-confirmation dialog: it sends the stored comment
 * through MisActividades.sendPendingModel, then dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConfirmButtonListener implements View.OnClickListener {
    public final PendingConfirmShowListener showListener;

    public ConfirmButtonListener(PendingConfirmShowListener l) {
        this.showListener = l;
    }

    @Override
    public final void onClick(View v) {
        PendingConfirmShowListener s = this.showListener;
        s.receiver.actividades.sendPendingModel(s.comentario, "");
        s.alertDialog.dismiss();
    }
}
