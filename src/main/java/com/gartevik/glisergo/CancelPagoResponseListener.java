package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;

import helper.AppDatabase;

import modelos.ReciboModel;

import org.json.JSONObject;

/**
 * The server's answer to cancelling one MercadoPago payment of a pending receipt that is being
 * deleted (PendientesActivity "Borrar"). A cancellation counts when "res" is "1"; the answer to
 * the last request of the batch (finishContador equal to the payments counted) deletes the
 * receipt and its images, as the branch without payments does, and refreshes the list.
 */
public final class CancelPagoResponseListener implements Response.Listener {
    public final PendientesActivity activity;
    public final ReciboModel recibo;
    public final int index;
    public final int finishContador;

    public CancelPagoResponseListener(PendientesActivity activity, ReciboModel recibo, int index, int finishContador) {
        this.activity = activity;
        this.recibo = recibo;
        this.index = index;
        this.finishContador = finishContador;
    }

    @Override
    public void onResponse(Object response) {
        boolean cancelled = false;
        try {
            JSONObject json = new JSONObject((String) response);
            cancelled = json.has("res") && json.getString("res").equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!cancelled) {
            Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
        if (finishContador < activity.mercadoPagoCompensadas) return;
        activity.progressDialog2.dismiss();
        if (!cancelled) return;
        String cliente = recibo.cliente.getIdentificador();
        String clave = cliente.equals("") ? recibo.cliente.getIdweb() : cliente;
        AppDatabase.getInstance(activity).deleteReporte("recibo", clave, activity.usuario.getIdUsuario(), activity.usuario.getPermisos().codigoempresa);
        AppDatabase.getInstance(activity).deleteReciboImages(recibo);
        activity.items.remove(recibo);
        activity.allitems.remove(recibo);
        activity.showItems(activity.getFilteredItems(-1));
    }
}
