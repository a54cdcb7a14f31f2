/*
 * Builds the options dialog for one receipt card, passing the receipt's id, its date and the
 * receipt itself. The option list depends on three things: the receipt's enable state, whether any
 * Mercado Pago QR or card payment carries a payment id, and two adapter flags. Those flags,
 * mostrarFecha and mostrarHora, act here as the send and delete permissions.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import dialogs.OptionsDialog;

import modelos.ReciboModel;

import viewholders.BaseCardHolder;

public final class ReciboClickListener implements View.OnClickListener {
    public final RecibosAdapter adapter;
    public final BaseCardHolder holder;
    public final int position;

    public ReciboClickListener(RecibosAdapter adapterVar, BaseCardHolder reciboViewHolder, int i) {
        adapter = adapterVar;
        holder = reciboViewHolder;
        position = i;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager manager = ((Activity) holder.itemView.getContext()).getFragmentManager();
        OptionsDialog dialog = new OptionsDialog();
        Bundle bld = new Bundle();
        bld.putString("id", ((ReciboModel) adapter.recibos.get(position)).id);
        bld.putString("fecha", ((ReciboModel) adapter.recibos.get(position)).fechaRecibo);
        bld.putParcelable("recibo", (ReciboModel) adapter.recibos.get(position));
        // A receipt counts as paid online when any QR or card entry has a non-empty payment id. A
        // null array is skipped, but a null payment id inside an array makes equals throw.
        boolean pagoOnline = false;
        if (((ReciboModel) adapter.recibos.get(position)).mercadoPagoQrs != null) {
            int mp = 0;
            while (mp < ((ReciboModel) adapter.recibos.get(position)).mercadoPagoQrs.length) {
                if (!((ReciboModel) adapter.recibos.get(position)).mercadoPagoQrs[mp].getPaymentId().equals("")) {
                    pagoOnline = true;
                }
                mp++;
            }
        }
        if (((ReciboModel) adapter.recibos.get(position)).mercadoPagoTarjetas != null) {
            for (int mp = 0; mp < ((ReciboModel) adapter.recibos.get(position)).mercadoPagoTarjetas.length; mp++) {
                if (!((ReciboModel) adapter.recibos.get(position)).mercadoPagoTarjetas[mp].getPaymentId().equals("")) {
                    pagoOnline = true;
                }
            }
        }
        // States other than "0" to "3" show no dialog. A null state makes the string switch throw
        // NullPointerException.
        String s = ((ReciboModel) adapter.recibos.get(position)).getEnable();

        boolean enviarRecibos = adapter.mostrarFecha;
        boolean borrarRecibos = adapter.mostrarHora;

        switch (s) {
            case "0":
                // A state "0" receipt paid online never offers Editar. It gets Detalle,Borrar when
                // delete is allowed, and otherwise only Detalle.
                if (pagoOnline) {
                    if (enviarRecibos && borrarRecibos) {
                        bld.putStringArray("opciones", "Detalle,Borrar".split(","));
                    } else if (enviarRecibos) {
                        bld.putStringArray("opciones", "Detalle".split(","));
                    } else if (borrarRecibos) {
                        bld.putStringArray("opciones", "Detalle,Borrar".split(","));
                    } else {
                        bld.putStringArray("opciones", "Detalle".split(","));
                    }
                } else if (enviarRecibos && borrarRecibos) {
                    bld.putStringArray("opciones", "Editar,Detalle,Borrar".split(","));
                } else if (enviarRecibos) {
                    bld.putStringArray("opciones", "Editar,Detalle".split(","));
                } else if (borrarRecibos) {
                    bld.putStringArray("opciones", "Detalle,Borrar".split(","));
                } else {
                    bld.putStringArray("opciones", "Detalle".split(","));
                }
                dialog.setArguments(bld);
                dialog.show(manager, "Sample Fragment");
                return;
            case "1":
                // State "1" only ever allows Detalle.
                bld.putStringArray("opciones", "Detalle".split(","));
                dialog.setArguments(bld);
                dialog.show(manager, "Sample Fragment");
                return;
            case "2":
                if (enviarRecibos && borrarRecibos) {
                    bld.putStringArray("opciones", "Editar,Detalle,Borrar".split(","));
                } else if (enviarRecibos) {
                    bld.putStringArray("opciones", "Editar,Detalle".split(","));
                } else if (borrarRecibos) {
                    bld.putStringArray("opciones", "Detalle,Borrar".split(","));
                } else {
                    bld.putStringArray("opciones", "Detalle".split(","));
                }
                dialog.setArguments(bld);
                dialog.show(manager, "Sample Fragment");
                return;
            case "3":
                // State "3" adds Enviar when either flag is set. Send alone gives
                // Enviar,Editar,Detalle, delete alone gives Enviar,Detalle,Borrar, and neither
                // gives only Detalle.
                if (enviarRecibos && borrarRecibos) {
                    bld.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar".split(","));
                } else if (enviarRecibos) {
                    bld.putStringArray("opciones", "Enviar,Editar,Detalle".split(","));
                } else if (borrarRecibos) {
                    bld.putStringArray("opciones", "Enviar,Detalle,Borrar".split(","));
                } else {
                    bld.putStringArray("opciones", "Detalle".split(","));
                }
                dialog.setArguments(bld);
                dialog.show(manager, "Sample Fragment");
                return;
            default:
                return;
        }
    }
}
