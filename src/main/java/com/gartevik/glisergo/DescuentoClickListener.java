/*
 * Decides whether ClienteEreciboMediopagoDescuento may open. A user without the descuento
 * permission gets a toast. Otherwise every check on the comprobantes and the loaded descuentos is
 * computed first and then tested in a fixed order, and the first one that matches shows its
 * message dialog and stops. When none matches, the total is recalculated and the screen starts
 * with this fragment's state and the static payment lists of CobroPagerAdapter.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import helper.HelperApp;

import modelos.DescuentoModel;

public final class DescuentoClickListener implements View.OnClickListener {
    public final CobroPagerAdapter.CobroSectionFragment holder;

    public DescuentoClickListener(CobroPagerAdapter.CobroSectionFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if (holder.usuario.getPermisos().isDescuentoMedioPago()) {

            boolean existsGeneralDiscount = HelperApp.hasDescuentoGeneral(holder.descuentos);


            // Stays true unless a selected comprobante has aplicaDtoGeneral set; two selected, one
            // of them with aplicaDtoGeneral, make it false.
            boolean ningunoConDtoGeneral = true;

            for (int i = 0; i < holder.comprobantes.size(); i++) {

                if ((holder.comprobantes.get(i).seleccionado == true) && (holder.comprobantes.get(i).aplicaDtoGeneral == true)) {
                    ningunoConDtoGeneral = false;
                    break;
                }
            }

            // True when HelperApp finds that neither a general nor an individual discount applies
            // to the comprobantes.
            boolean sinDescuentoPosible = !(HelperApp.aplicaDescuentoGeneral(holder.comprobantes, holder.descuentos) || HelperApp.aplicaDescuentoIndividual(holder.comprobantes));

            // True when HelperApp returns no comprobantes eligible for a discount.
            boolean sinComprobantesParaDescuento = HelperApp.obtenerComprobantesDescuento(holder.comprobantes, holder.descuentos, "").size() == 0;

            boolean tipoComprobantes = HelperApp.haySeleccionados(holder.comprobantes);

            // Stays true unless a selected comprobante has tipo equal to "1". When it is true and
            // something is selected, the discount is refused.
            boolean tipo5 = true;

            for (int i = 0; i < holder.comprobantes.size(); i++) {

                if ((holder.comprobantes.get(i).seleccionado == true) && (holder.comprobantes.get(i).tipo.equals("1"))) {
                    tipo5 = false;
                    break;
                }
            }

            // Computed with a fresh DescuentoModel. It is consulted only when a selected
            // comprobante allows the general discount.
            boolean saldoNegativo = HelperApp.esSaldoNegativo(new DescuentoModel(), holder.comprobantes, holder.descuentos, false);

            // These checks run only when something is selected, in this order: tipo, an existing
            // general discount, then eligibility or a negative balance.
            if (tipoComprobantes) {

                if (tipo5) {
                    HelperApp.createMessageDialog(holder.getContext(), "No se puede aplicar descuentos a los comprobantes seleccionados", "Entendido", "").show();
                    return;
                }

                if (existsGeneralDiscount) {

                    HelperApp.createMessageDialog(holder.getContext(), "Usted ya tiene un descuento general cargado. Recuerde, que debe agregar los descuentos individuales en primera instancia. Mantenga presionado para editar.", "Entendido", "").show();
                    return;
                }

                // When no selected comprobante allows the general discount, eligibility is
                // checked. Otherwise the balance under the current descuentos is checked instead.
                if (ningunoConDtoGeneral) {

                    if (sinDescuentoPosible) {
                        HelperApp.createMessageDialog(holder.getContext(), "Los comprobantes seleccionados no permiten aplicar descuentos generales o indivuales.", "Entendido", "").show();
                        return;
                    }

                    if (sinComprobantesParaDescuento) {
                        HelperApp.createMessageDialog(holder.getContext(), "Usted ya no puede agregar nuevos descuentos. Mantenga presionado para editar.", "Entendido", "").show();
                        return;
                    }


                } else if (saldoNegativo) {

                    HelperApp.createMessageDialog(holder.getContext(), "Con los descuentos aplicados actualmente el saldo es negativo o cero. Por ende, no podrá cargar más descuentos.", "Entendido", "").show();
                    return;
                }
            }

            // These checks run whether or not anything is selected. With a general discount
            // already loaded and an empty comprobantes list, the user is told to edit it instead.
            if (existsGeneralDiscount) {

                if (holder.comprobantes.size() == 0) {
                    HelperApp.createMessageDialog(holder.getContext(), "Usted ya tiene un descuento general cargado. Mantenga presionado para editar.", "Entendido", "").show();
                    return;
                }

                if (sinComprobantesParaDescuento) {
                    HelperApp.createMessageDialog(holder.getContext(), "Usted ya no puede agregar nuevos descuentos. Mantenga presionado para editar.", "Entendido", "").show();
                    return;
                }
            }

            // The total is refreshed just before launch, so recibo_total carries the current
            // amount.
            holder.totalACobrar = HelperApp.calculateTotal(holder.comprobantes, true, true);
            Intent intent = new Intent(holder.getContext(), ClienteEreciboMediopagoDescuento.class);
            // These four lists and the two Mercado Pago extras are read from static fields of
            // CobroPagerAdapter. The rest of the extras come from this fragment.
            intent.putParcelableArrayListExtra("cheques", CobroPagerAdapter.cheques);
            intent.putParcelableArrayListExtra("cheques electronicos", CobroPagerAdapter.chequesElectronicos);
            intent.putParcelableArrayListExtra("retenciones", CobroPagerAdapter.retenciones);
            intent.putParcelableArrayListExtra("transferencias", CobroPagerAdapter.transferencias);
            intent.putParcelableArrayListExtra("comprobantes", holder.comprobantes);
            intent.putParcelableArrayListExtra("descuentos", holder.descuentos);
            intent.putExtra("efectivo", holder.efectivo);
            intent.putExtra("comentariointerno", holder.comentarioInterno);
            intent.putExtra("observaciones", holder.observaciones);
            intent.putExtra("mercadopago tarjeta", CobroPagerAdapter.mercadoPagoTarjetas);
            intent.putExtra("mercadopago qr", CobroPagerAdapter.mercadoPagoQrs);
            intent.putExtra("usuario", holder.usuario);
            intent.putExtra("cliente", holder.cliente);
            intent.putExtra("from", holder.mpFrom);
            intent.putExtra("recibo", holder.recibo);
            intent.putExtra("recibo_total", holder.totalACobrar);
            intent.putExtra("recibo_parcial", holder.totalIngresado);
            intent.putExtra("home", holder.home);
            holder.startActivity(intent);

        } else {
            Toast toast = Toast.makeText(holder.getContext(), "No tiene permisos para utilizar esta opción", Toast.LENGTH_SHORT);
            toast.show();

        }
    }
}
