/*
 * Handles the server's JSON answer about one payment entry of a receipt in PendientesActivity. It
 * first closes the progress dialog, and unless res is "1" with a numero other than "null" it only
 * toasts the server's mje. On success it clears the pago and payment id of the entry at index and
 * saves the receipt as JSON for the report. When the activity's mercadoPagoCompensadas equals
 * selected, it also deletes the stored report and images, drops the receipt from both lists and
 * reloads them.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import helper.AppDatabase;

import modelos.ReciboModel;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ReciboPaymentResponseListener implements Response.Listener {
    public final PendientesActivity activity;
    public final boolean qr;
    public final ReciboModel recibo;
    public final int index;
    public final int selected;

    public ReciboPaymentResponseListener(PendientesActivity activity, ReciboModel recibo, int index, int selected) {
        this.activity = activity;
        // qr is always true, so the QR entry at index is the one that gets reset.
        this.qr = true;
        this.recibo = recibo;
        this.index = index;
        this.selected = selected;
    }

    @Override
    public final void onResponse(Object response) {
        if (activity.progressDialog2.isShowing()) {
            activity.progressDialog2.dismiss();
        }
        try {
            // The response is cast to String; any cast or JSON error is caught by the outer block
            // and only printed.
            JSONObject jObj = new JSONObject((String) response);

            Log.e("respuesta", jObj.toString());
            // If res is "1" but the numero key is missing, getString throws, and the outer catch
            // prints the error without showing a toast.
            if (!jObj.has("res") || !jObj.getString("res").equals("1") || jObj.getString("numero").equals("null")) {
                Toast.makeText(activity, jObj.getString("mje"), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (qr) {
                    recibo.mercadoPagoQrs[index].setPago("0");
                    recibo.mercadoPagoQrs[index].setPaymentId("");
                } else {
                    recibo.mercadoPagoTarjetas[index].setPago("0");
                    recibo.mercadoPagoTarjetas[index].setPaymentId("");
                }
                Gson gson = new Gson();
                String recibogson = gson.toJson(recibo);

                AppDatabase.getInstance(activity.getApplicationContext()).saveReciboReporte(recibogson,
                        "",
                        recibo.cliente.getIdentificador(),
                        recibo.usuario.getIdentificador(),
                        recibo.usuario.getPermisos().codigoempresa);

                // The report, images and list entries are removed only when mercadoPagoCompensadas
                // matches the selected count. Otherwise the receipt stays listed.
                if (activity.mercadoPagoCompensadas == selected) {
                    AppDatabase.getInstance(activity).deleteReporte("recibo",
                            recibo.cliente.getIdentificador(),
                            activity.usuario.getIdentificador(),
                            activity.usuario.getPermisos().codigoempresa);
                    AppDatabase.getInstance(activity.getBaseContext()).deleteReciboImages(recibo);
                    activity.items.remove(recibo);
                    activity.allitems.remove(recibo);
                    activity.new LoadItemsTask().execute(new android.graphics.Bitmap[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception j) {
            j.printStackTrace();
        }
    }
}
