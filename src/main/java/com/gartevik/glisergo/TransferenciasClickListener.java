/*
 * Opens the transfer payment screen from one section of the receipt pager. It first updates the
 * section's total, then passes all payment lists, the section's vouchers and discounts, and the
 * client context as Intent extras to ClienteEreciboMediopagoTransferencias.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;

import helper.HelperApp;

public final class TransferenciasClickListener implements View.OnClickListener {

    public final CobroPagerAdapter.CobroSectionFragment section;

    public TransferenciasClickListener(final CobroPagerAdapter.CobroSectionFragment section) {
        this.section = section;
    }

    @Override
    public final void onClick(final View view) {
        // totalACobrar is recomputed from comprobantes with the flags false, true. It is stored on
        // the section, not in the Intent.
        this.section.totalACobrar = HelperApp.calculateTotal(this.section.comprobantes, false, true);
        final Intent intent = new Intent(this.section.getContext(), ClienteEreciboMediopagoTransferencias.class);
        // Transfers, both kinds of cheques and withholdings come from static lists on
        // CobroPagerAdapter, shared by all sections. Vouchers and discounts come from this
        // section.
        intent.putParcelableArrayListExtra("transferencias", CobroPagerAdapter.transferencias);
        intent.putParcelableArrayListExtra("cheques", CobroPagerAdapter.cheques);
        // Some keys contain spaces, such as "cheques electronicos". The screen that reads them
        // must use the same text.
        intent.putParcelableArrayListExtra("cheques electronicos", CobroPagerAdapter.chequesElectronicos);
        intent.putParcelableArrayListExtra("retenciones", CobroPagerAdapter.retenciones);
        intent.putParcelableArrayListExtra("comprobantes", this.section.comprobantes);
        intent.putParcelableArrayListExtra("descuentos", this.section.descuentos);
        intent.putExtra("efectivo", this.section.efectivo);
        intent.putExtra("comentariointerno", this.section.comentarioInterno);
        intent.putExtra("observaciones", this.section.observaciones);
        // Both Mercado Pago lists go in through putExtra, not putParcelableArrayListExtra.
        intent.putExtra("mercadopago tarjeta", CobroPagerAdapter.mercadoPagoTarjetas);
        intent.putExtra("mercadopago qr", CobroPagerAdapter.mercadoPagoQrs);
        intent.putExtra("usuario", this.section.usuario);
        intent.putExtra("cliente", this.section.cliente);
        intent.putExtra("from", this.section.mpFrom);
        intent.putExtra("recibo", this.section.recibo);
        intent.putExtra("home", this.section.home);
        // Started from the fragment, so a result, if any, comes back to the fragment.
        this.section.startActivity(intent);
    }
}
