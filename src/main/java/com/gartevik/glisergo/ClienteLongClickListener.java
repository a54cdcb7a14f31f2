/*
 * Long-press handler for a collection section. It recomputes the fragment's totalACobrar from its
 * comprobantes through HelperApp.calculateTotal, with both flags true, and then opens
 * ClienteEreciboMedioPagoDescuentoVer.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class ClienteLongClickListener implements View.OnLongClickListener {

    public final CobroPagerAdapter.CobroSectionFragment holder;

    public ClienteLongClickListener(CobroPagerAdapter.CobroSectionFragment holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        CobroPagerAdapter.CobroSectionFragment holder = this.holder;
        // The total is stored before the activity opens.
        holder.totalACobrar = HelperApp.calculateTotal(holder.comprobantes, true, true);
        holder.activity.openActivity(ClienteEreciboMedioPagoDescuentoVer.class);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
