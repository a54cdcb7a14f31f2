/*
 * On a long press, recalculates holder.totalACobrar from holder.comprobantes with
 * HelperApp.calculateTotal, refreshes the activity's payments and then opens
 * ClienteEreciboMedioPagoChequeElectronicoVer. The total is therefore updated before the refresh
 * and before the screen opens.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

// Long press: calcula el total a cobrar y abre la vista del cheque electrónico.
public final class ReceiptLongClickListener implements View.OnLongClickListener {
    public final CobroPagerAdapter.CobroSectionFragment holder;

    public ReceiptLongClickListener(CobroPagerAdapter.CobroSectionFragment h) { this.holder = h; }

    @Override public final boolean onLongClick(View view) {
        final CobroPagerAdapter.CobroSectionFragment holder = this.holder;
        holder.totalACobrar = HelperApp.calculateTotal(holder.comprobantes, false, true);
        holder.activity.refreshPayments();
        holder.activity.openActivity(ClienteEreciboMedioPagoChequeElectronicoVer.class);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
