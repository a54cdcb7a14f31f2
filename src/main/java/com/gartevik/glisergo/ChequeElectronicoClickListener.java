/*
 * Starts the electronic cheque flow from a cobro section when clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class ChequeElectronicoClickListener implements View.OnClickListener {
    private final CobroPagerAdapter.CobroSectionFragment section;

    public ChequeElectronicoClickListener(CobroPagerAdapter.CobroSectionFragment section) {
        this.section = section;
    }

    @Override
    public void onClick(View view) {
        //flujo para crear cheque
        section.totalACobrar = HelperApp.calculateTotal(section.comprobantes, false, true);
        // On each click the section's totalACobrar is first recomputed from its comprobantes; then
        // payments are refreshed and the cheque screen is opened.
        section.activity.refreshPayments();
        section.activity.openActivity(ClienteEreciboMediopagoChequeElectronico.class);
    }
}
