/*
 * Long-click handler that recomputes the amount to collect from the fragment's documents, then
 * opens the transfer payment view.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class TransferLongClickListener implements View.OnLongClickListener {
    public final CobroPagerAdapter.CobroSectionFragment holder;

    public TransferLongClickListener(CobroPagerAdapter.CobroSectionFragment holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Recomputed first so totalACobrar is current when the screen opens.
        holder.totalACobrar = HelperApp.calculateTotal(holder.comprobantes, false, true);
        holder.activity.openActivity(ClienteEreciboMedioPagoTransferenciasVer.class);
        // Returning true consumes the long click, so no regular click follows.
        return true;
    }
}
