/*
 * Dialog button listener that dismisses the dialog first and then makes Wizard_order_3_det refresh
 * its list.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissRefreshListener implements DialogInterface.OnClickListener {
    public final Wizard_order_3_det activity;

    public DismissRefreshListener(Wizard_order_3_det wizardOrder3Det) {
        activity = wizardOrder3Det;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.refreshList();
    }
}
