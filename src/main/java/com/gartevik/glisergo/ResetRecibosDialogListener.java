/*
 * Undoes the receipts date filter: the button gets its normal color back, the full receipt list is
 * shown and both date bounds are cleared.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ResetRecibosDialogListener implements DialogInterface.OnClickListener {
    public final ClienteConsultarRecibosActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ClienteConsultarRecibosActivity activity = this.activity;
        int colorAccent = R.color.colorAccent;
        activity.dateFilterButton.setColorNormalResId(colorAccent);
        // The unfiltered list in recibos is shown before the bounds are cleared.
        activity.showRecibos(activity.recibos);
        activity.fromDate = "";
        activity.toDate = "";
    }

    public ResetRecibosDialogListener(ClienteConsultarRecibosActivity activity) {
        this.activity = activity;
    }
}
