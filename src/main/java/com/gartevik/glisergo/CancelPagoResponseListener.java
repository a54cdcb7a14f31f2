package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;

import helper.AppDatabase;

import modelos.ReciboModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to cancelling one MercadoPago payment of a pending receipt that is being
 * deleted (PendientesActivity "Borrar"). A cancellation counts when "res" is "1"; the last answer
 * of the batch to come in (the requests run at once, so in any order) deletes the receipt and its
 * images when no answer of the batch failed, as the branch without payments does, and refreshes
 * the list.
 */
public final class CancelPagoResponseListener implements Response.Listener {
    public final PendientesActivity activity;
    public final ReciboModel recibo;
    public final int index;
    public final int finishContador;

    /** Per receipt being deleted: its answers so far and, of them, the failed ones. */
    static final Map<ReciboModel, int[]> respuestas = new HashMap<>();

    /** Counts one answer of the receipt's batch, failed or not; returns the counts so far. */
    static int[] count(ReciboModel recibo, boolean failed) {
        int[] n = respuestas.get(recibo);
        if (n == null) respuestas.put(recibo, n = new int[2]);
        n[0]++;
        if (failed) n[1]++;
        return n;
    }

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
        int[] n = count(recibo, !cancelled);
        if (n[0] < activity.mercadoPagoCompensadas) return;
        respuestas.remove(recibo);
        activity.progressDialog2.dismiss();
        if (n[1] > 0) return;
        String cliente = recibo.cliente.getIdentificador();
        String clave = cliente.equals("") ? recibo.cliente.getIdweb() : cliente;
        AppDatabase.getInstance(activity).deleteReporte("recibo", clave, activity.usuario.getIdUsuario(), activity.usuario.getPermisos().codigoempresa);
        AppDatabase.getInstance(activity).deleteReciboImages(recibo);
        activity.items.remove(recibo);
        activity.allitems.remove(recibo);
        activity.showItems(activity.getFilteredItems(-1));
    }
}
