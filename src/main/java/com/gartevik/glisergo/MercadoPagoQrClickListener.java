package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Adds a MercadoPago QR payment: the total still to collect is taken from the selected
 * comprobantes, then the QR payment screen opens with the receipt's payment methods.
 */
public final class MercadoPagoQrClickListener implements View.OnClickListener {
    public final CobroPagerAdapter.CobroSectionFragment fragment;

    public MercadoPagoQrClickListener(CobroPagerAdapter.CobroSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.totalACobrar = HelperApp.calculateTotal(fragment.comprobantes, false, true);
        fragment.activity.openActivity(ClienteEreciboMediopagoMPQr.class);
    }
}
