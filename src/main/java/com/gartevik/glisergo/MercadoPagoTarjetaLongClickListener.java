/*
 * On long press, totals the Mercado Pago card payments held in CobroPagerAdapter's static list,
 * stores it in the fragment's totalACobrar and opens the card payments view.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class MercadoPagoTarjetaLongClickListener implements View.OnLongClickListener {

    public final CobroPagerAdapter.CobroSectionFragment holder;

    public MercadoPagoTarjetaLongClickListener(CobroPagerAdapter.CobroSectionFragment holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        Double total = HelperApp.totalMercadoPagoTarjetas(CobroPagerAdapter.mercadoPagoTarjetas);
        holder.totalACobrar = total;
        holder.activity.openActivity(ClienteEreciboMediopagoMPTarjetasVer.class);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
