package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import dialogs.OptionsDialog;

import modelos.ReciboModel;

import viewholders.BaseCardHolder;

/**
 * Long-press handler for a receipt row. It opens OptionsDialog with the receipt's id, date and
 * parcel, plus options chosen from its state and the adapter's mostrarFecha and mostrarHora flags.
 */
public final class ReciboLongClickListener implements View.OnLongClickListener {

    public final BaseCardHolder holder;
    public final int position;
    public final RecibosAdapter adapter;

    public ReciboLongClickListener(RecibosAdapter adapter, BaseCardHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        Activity act = ((Activity) holder.itemView.getContext());
        FragmentManager fm = act.getFragmentManager();
        OptionsDialog dialog = new OptionsDialog();
        Bundle b = new Bundle();

        // position is the one captured when this listener was created.
        b.putString("id", ((ReciboModel) adapter.recibos.get(position)).id);
        b.putString("fecha", ((ReciboModel) adapter.recibos.get(position)).fechaRecibo);
        b.putParcelable("recibo", (ReciboModel) adapter.recibos.get(position));

        final String estado = ((ReciboModel) adapter.recibos.get(position)).getEnable();
        // As on a click, a receipt counts as paid online if any QR or card payment has a
        // non-empty payment id; a state "0" one is then never offered Editar.
        final ReciboModel recibo = (ReciboModel) adapter.recibos.get(position);
        boolean pagoOnline = false;
        for (int mp = 0; recibo.mercadoPagoQrs != null && mp < recibo.mercadoPagoQrs.length; mp++)
            if (!recibo.mercadoPagoQrs[mp].getPaymentId().equals("")) pagoOnline = true;
        for (int mp = 0; recibo.mercadoPagoTarjetas != null && mp < recibo.mercadoPagoTarjetas.length; mp++)
            if (!recibo.mercadoPagoTarjetas[mp].getPaymentId().equals("")) pagoOnline = true;
        final boolean fecha = adapter.mostrarFecha && !(pagoOnline && estado.equals("0"));
        final boolean hora = adapter.mostrarHora;

        // States "0" and "2": Editar needs mostrarFecha (and, in state "0", no online payment),
        // Borrar needs mostrarHora, Detalle is always offered. State "1" only allows Detalle.
        // State "3" adds Enviar, but with neither flag set it falls back to Detalle alone. Any
        // other state opens no dialog.
        switch (estado) {
            case "0":
            case "2":
                if (fecha && hora)
                    b.putStringArray("opciones", "Editar,Detalle,Borrar".split(","));
                else if (fecha)
                    b.putStringArray("opciones", "Editar,Detalle".split(","));
                else if (hora)
                    b.putStringArray("opciones", "Detalle,Borrar".split(","));
                else
                    b.putStringArray("opciones", "Detalle".split(","));
                break;
            case "1":
                b.putStringArray("opciones", "Detalle".split(","));
                break;
            case "3":
                if (fecha && hora)
                    b.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar".split(","));
                else if (fecha)
                    b.putStringArray("opciones", "Enviar,Editar,Detalle".split(","));
                else if (hora)
                    b.putStringArray("opciones", "Enviar,Detalle,Borrar".split(","));
                else
                    b.putStringArray("opciones", "Detalle".split(","));
                break;
            default:
                return false;
        }

        dialog.setArguments(b);
        dialog.show(fm, "Sample Fragment");
        // Returns false even after showing the dialog, so the long click is not reported as
        // consumed.
        return false;
    }
}
