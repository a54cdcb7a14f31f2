package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Uses cancel rather than dismiss, so the dialog's cancel listener, if any, also runs. The soft
 * input is reset on this path too.
 */
public final class PriceCancelListener implements DialogInterface.OnClickListener {
    public final ConfirmPriceClickListener par;

    public PriceCancelListener(ConfirmPriceClickListener par) {
        this.par = par;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmPriceClickListener l2 = par;
        Wizard_order_2_pro activity = l2.listener.activity;
        activity.priceDialog.cancel();
        activity.resetSoftInputMode();
    }
}
