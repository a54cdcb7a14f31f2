/*
 * Runs when the user confirms a changed bonus. Each typed bonus is checked against the wizard's
 * limit texts in order, and the first one exceeded shows a toast and leaves the edit dialog open.
 * When all pass, the three amounts are recorded as bonus entries on the order, and the surcharge
 * list and totals are refreshed. The dialog then closes, and for screens opened with promotions
 * the promotions panel is rebuilt from the updated entries.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

public final class ConfirmBonificacionYesListener implements DialogInterface.OnClickListener {
    public final double amount1;
    public final double amount2;
    public final double amount3;
    public final BonificacionSaveClickListener saveClickListener;

    public ConfirmBonificacionYesListener(BonificacionSaveClickListener bonificacionSaveClickListener, double amount1, double amount2, double amount3) {
        this.saveClickListener = bonificacionSaveClickListener;
        this.amount1 = amount1;
        this.amount2 = amount2;
        this.amount3 = amount3;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The amounts used for saving come from the Save click, while the limit check below parses
        // the same fields' current text again.
        BonificacionDialogShowListener dialogListener = this.saveClickListener.dialogListener;
        double bonif1 = 0.0d;
        double bonif2 = 0.0d;
        double bonif3 = 0.0d;
        double max1 = 0.0d;
        double max2 = 0.0d;
        double max3 = 0.0d;
        // An empty bonus counts as zero, as on Save. A failed parse leaves that limit and all later
        // ones at zero
        bonif1 = HelperApp.parseDouble(dialogListener.bonificacion1.getText().toString());
        bonif2 = HelperApp.parseDouble(dialogListener.bonificacion2.getText().toString());
        bonif3 = HelperApp.parseDouble(dialogListener.bonificacion3.getText().toString());
        try {
            max1 = Double.parseDouble(dialogListener.wizard.bonifMaxText);
            max2 = Double.parseDouble(dialogListener.wizard.bonifMax1Text);
            max3 = Double.parseDouble(dialogListener.wizard.bonifMax1ExtraText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Wizard_order_3_det wizard = dialogListener.wizard;
        // A limit is enforced only when its text is non-empty. For example, with bonifMaxText
        // "10", a bonus of 12 shows "supera el valor 10% establecido" and nothing is saved.
        if (!wizard.bonifMaxText.equals("") && bonif1 > max1) {
            Toast.makeText(wizard, "La bonificaci\u00f3n supera el valor " + wizard.bonifMaxText + "% establecido", Toast.LENGTH_SHORT).show();
        } else if (!wizard.bonifMax1Text.equals("") && bonif2 > max2) {
            Toast.makeText(wizard, "La bonificaci\u00f3n 2 supera el valor " + wizard.bonifMax1Text + "% establecido", Toast.LENGTH_SHORT).show();
        } else if (!wizard.bonifMax1ExtraText.equals("") && bonif3 > max3) {
            Toast.makeText(wizard, "La bonificaci\u00f3n 3 supera el valor " + wizard.bonifMax1ExtraText + "% establecido", Toast.LENGTH_SHORT).show();
        } else {
            // Without an order no entries are stored and wizard.bonificaciones keeps its previous
            // value, yet the totals are still recalculated from the amounts.
            PedidoModel pedidoModel = wizard.pedido;
            if (pedidoModel != null) {
                // The three entries differ only in their code string and amount; how repeated
                // codes are treated depends on addBoniRec.
                pedidoModel.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0", Double.valueOf(this.amount1)));
                wizard.pedido.addBoniRec(new BonificacionRecargo("101", "B", "GEN", "0", Double.valueOf(this.amount2)));
                wizard.pedido.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0", Double.valueOf(this.amount3)));
                wizard.bonificaciones = wizard.pedido.getBoniRec();
            }
            // The adapter gets an empty list when there is no order, so the list shows no entries
            // rather than stale ones.
            wizard.adapter.surcharges = wizard.pedido != null ? wizard.pedido.getBoniRec() : new ArrayList<>();
            wizard.adapter.notifyDataSetChanged();
            // Totals are recomputed before the dialog closes, from the confirmed amounts rather
            // than the order's stored entries.
            wizard.recalcTotals(this.amount1, this.amount2, this.amount3, true);
            wizard.dialog.dismiss();
            wizard.resetSoftInput();
            wizard.deselectAll();
            // The promotions panel is rebuilt only when the wizard's intent carried
            // haspromocion=true. It receives the order's current bonus entries, or an empty list
            // when there is no order.
            if (wizard.getIntent().getBooleanExtra("haspromocion", false)) {
                HelperApp helperApp = wizard.helperApp;
                LinearLayout linearLayout = (LinearLayout) wizard.findViewById(R.id.expandable_promo);
                UsuarioModel usuarioModel = wizard.usuario;
                String promoKey = wizard.cajaProducto;
                String[] promoKeys = wizard.etiquetas;
                ClienteModel clienteModel = wizard.cliente;
                String tipoCliente = wizard.unidadesPack;
                boolean isAcopio = wizard.isAcopio;
                String codigoEmpresa = wizard.codigoEmpresa;
                String descuentoPermiso = wizard.usuario.getPermisos().p_pedidos_descuento;
                boolean tracksDespreaut = wizard.tracksDespreaut;
                String validarCantidad = wizard.validarCantidad;
                PedidoModel pedidoActual = wizard.pedido;
                helperApp.fillPromocionesLayout(linearLayout, usuarioModel, promoKey, promoKeys, clienteModel, tipoCliente, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedidoActual != null ? pedidoActual.getBoniRec() : new ArrayList<>(), wizard.hasPromocion);
            }
        }
    }
}
