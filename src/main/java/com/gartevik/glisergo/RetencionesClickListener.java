/*
 * Click handler that recomputes the fragment's totalACobrar and then starts
 * ClienteEreciboMediopagoRetenciones with the full payment state as extras. The cheques,
 * chequesElectronicos, retenciones, transferencias and MercadoPago values are read from static
 * fields of CobroPagerAdapter. comprobantes, descuentos and the remaining extras come from this
 * fragment's own fields.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;

import helper.HelperApp;

/**
 * Opens the retenciones step, passing along the current payment data of the fragment.
 */
public final class RetencionesClickListener implements View.OnClickListener {

    public final CobroPagerAdapter.CobroSectionFragment fragment;

    public RetencionesClickListener(CobroPagerAdapter.CobroSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The total is recalculated from comprobantes on every click, so later changes are
        // reflected. totalACobrar itself is not put into the intent.
        fragment.totalACobrar = HelperApp.calculateTotal(fragment.comprobantes, false, true);
        // Some keys contain spaces, such as "cheques electronicos" and "mercadopago qr", and any
        // reader must use them exactly.
        Intent retencionesIntent = new Intent(fragment.getContext(), ClienteEreciboMediopagoRetenciones.class);
        retencionesIntent.putParcelableArrayListExtra("cheques", CobroPagerAdapter.cheques);
        retencionesIntent.putParcelableArrayListExtra("cheques electronicos", CobroPagerAdapter.chequesElectronicos);
        retencionesIntent.putParcelableArrayListExtra("retenciones", CobroPagerAdapter.retenciones);
        retencionesIntent.putParcelableArrayListExtra("transferencias", CobroPagerAdapter.transferencias);
        retencionesIntent.putParcelableArrayListExtra("comprobantes", fragment.comprobantes);
        retencionesIntent.putParcelableArrayListExtra("descuentos", fragment.descuentos);
        retencionesIntent.putExtra("efectivo", fragment.efectivo);
        retencionesIntent.putExtra("comentariointerno", fragment.comentarioInterno);
        retencionesIntent.putExtra("observaciones", fragment.observaciones);
        retencionesIntent.putExtra("mercadopago tarjeta", CobroPagerAdapter.mercadoPagoTarjetas);
        retencionesIntent.putExtra("mercadopago qr", CobroPagerAdapter.mercadoPagoQrs);
        retencionesIntent.putExtra("usuario", fragment.usuario);
        retencionesIntent.putExtra("cliente", fragment.cliente);
        retencionesIntent.putExtra("from", fragment.mpFrom);
        retencionesIntent.putExtra("recibo", fragment.recibo);
        retencionesIntent.putExtra("home", fragment.home);
        fragment.startActivity(retencionesIntent);
    }
}
