/*
 * Click handler for a dialog button on the preview. With finishApp true it calls finishAffinity on
 * the preview activity, which also finishes the activities below it in the task that share its
 * affinity. Otherwise it only dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class PresupuestoExitListener implements View.OnClickListener {

    public final PresupuestoPreview.PresupuestoPreviewReceiver presupuestoPreview;
    /**
     * Fixed at construction; it alone decides which of the two outcomes a click gets.
     */
    public final boolean finishApp;
    public final AlertDialog dialog;

    public PresupuestoExitListener(AlertDialog dialog, PresupuestoPreview.PresupuestoPreviewReceiver presupuestoPreview, boolean finishApp) {
        this.presupuestoPreview = presupuestoPreview;
        this.finishApp = finishApp;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(finishApp){
            presupuestoPreview.presupuestoPreview.finishAffinity();
        }
        else {
            dialog.dismiss();
        }
    }
}
