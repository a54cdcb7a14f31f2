/*
 * Dialog click handler that calls openDetailScreen on Wizard_order_2_pro_remision, for any button
 * index it receives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class RemissionDialogOkListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_remision wiz;

    public RemissionDialogOkListener(Wizard_order_2_pro_remision wiz) {
        this.wiz = wiz;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        wiz.openDetailScreen();
    }
}
