package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class ChequePaymentClickListener implements View.OnClickListener {
    public final CobroPagerAdapter.CobroSectionFragment parent;

    public ChequePaymentClickListener(CobroPagerAdapter.CobroSectionFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Recomputes the total and refreshes the pages before leaving for the cheque payment screen.
        this.parent.totalACobrar = HelperApp.calculateTotal(this.parent.comprobantes, false, true);
        this.parent.activity.refreshPayments();
        this.parent.activity.openActivity(ClienteEreciboMediopagoCheque.class);
    }
}
