/*
 * Opens the cash payment screen for the receipt being collected. It first recomputes totalACobrar
 * from the fragment's comprobantes. It then copies the payment lists held statically on
 * CobroPagerAdapter, the fragment's own lists and the receipt fields into the intent's extras.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;

import helper.HelperApp;

public final class EfectivoClickListener implements View.OnClickListener {
    public final CobroPagerAdapter.CobroSectionFragment fragment;

    public EfectivoClickListener(CobroPagerAdapter.CobroSectionFragment fragment) {
        this.fragment = fragment;
    }

    //Abre la pantalla de pago en efectivo
    @Override
    public void onClick(View v) {
        CobroPagerAdapter.CobroSectionFragment f = fragment;

        // Recomputed on each click, so recibo_total below carries the current figure.
        // recibo_parcial sends totalIngresado exactly as stored.
        f.totalACobrar = HelperApp.calculateTotal(f.comprobantes, false, true);

        Intent intent = new Intent(f.getContext(), ClienteEreciboMediopagoEfectivo.class);

        // These lists are static, so every fragment of the pager sends the same ones. Extra keys
        // such as "cheques electronicos", with a space, must match what the receiving activity
        // reads.
        intent.putParcelableArrayListExtra("cheques", CobroPagerAdapter.cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", CobroPagerAdapter.chequesElectronicos);
        intent.putParcelableArrayListExtra("retenciones", CobroPagerAdapter.retenciones);
        intent.putParcelableArrayListExtra("transferencias", CobroPagerAdapter.transferencias);
        intent.putParcelableArrayListExtra("comprobantes", f.comprobantes);
        intent.putParcelableArrayListExtra("descuentos", f.descuentos);
        intent.putExtra("efectivo", f.efectivo);
        intent.putExtra("comentariointerno", f.comentarioInterno);
        intent.putExtra("observaciones", f.observaciones);
        intent.putExtra("mercadopago tarjeta", CobroPagerAdapter.mercadoPagoTarjetas);
        intent.putExtra("mercadopago qr", CobroPagerAdapter.mercadoPagoQrs);
        intent.putExtra("usuario", f.usuario);
        intent.putExtra("cliente", f.cliente);
        intent.putExtra("from", f.mpFrom);
        intent.putExtra("recibo", f.recibo);
        intent.putExtra("recibo_total", f.totalACobrar);
        intent.putExtra("recibo_parcial", f.totalIngresado);
        intent.putExtra("home", f.home);

        // Started with startActivity, so no result returns to this fragment.
        f.startActivity(intent);
    }
}
