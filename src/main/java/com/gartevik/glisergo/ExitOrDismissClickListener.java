/*
 * Click handler for a dialog button. Depending on a flag fixed at construction, it either closes
 * the preview screen's whole task stack or only dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class ExitOrDismissClickListener implements View.OnClickListener {
    public final boolean finishAll;
    public final AlertDialog dialog;
    public final PedidoPreview.PedidoPreviewReceiver receiver;

    public ExitOrDismissClickListener(AlertDialog dialog, PedidoPreview.PedidoPreviewReceiver receiver, boolean finishAll) {
        this.receiver = receiver;
        this.finishAll = finishAll;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (finishAll) {
            // finishAffinity closes this activity and every activity below it in the task that
            // shares its affinity.
            receiver.preview.finishAffinity();
        } else {
            dialog.dismiss();
        }
    }
}
