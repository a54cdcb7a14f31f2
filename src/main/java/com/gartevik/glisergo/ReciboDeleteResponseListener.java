/*
 * Handles the server reply to cancelling a MercadoPago payment on a receipt. On success it resets
 * the chosen QR or card payment and saves the receipt again in the local database. If the screen's
 * cancel index still equals the expected state, it then deletes the receipt locally or sends a
 * delete to the server, removes it from list and reloads the activities. A failed reply only shows
 * the server message.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.util.Date;
import java.util.List;

import modelos.ReciboModel;

import org.json.JSONObject;

public final class ReciboDeleteResponseListener implements Response.Listener {
    public final boolean qr;
    public final ReciboModel recibo;
    /**
     * Position in the QR or card payment array; qr chooses which array.
     */
    public final int index;
    public final int expectedState;
    public final List list;
    public final MisActividades activity;

    public ReciboDeleteResponseListener(MisActividades activity, boolean qr, ReciboModel recibo, int index, int expectedState, List list) {
        this.activity = activity;
        this.qr = qr;
        this.recibo = recibo;
        this.index = index;
        this.expectedState = expectedState;
        this.list = list;
    }

    @Override
    public void onResponse(Object response) {
        final String result = (String) response;

        // Closed first, so it goes away on success, failure and parse error alike.
        if (activity.cancelProgressDialog.isShowing()) {
            activity.cancelProgressDialog.dismiss();
        }

        try {
            JSONObject jsonO = new JSONObject(result);

            // Short-circuit order matters: numero is read only once res is "1". A missing key
            // throws JSONException, which the catch below logs, leaving the receipt unchanged.
            if (!jsonO.has("res") || !jsonO.getString("res").equals("1") || jsonO.getString("numero").equals("null")) {
                Toast.makeText(activity, jsonO.getString("mje"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (qr) {
                recibo.mercadoPagoQrs[index].setPago("0");
                recibo.mercadoPagoQrs[index].setPaymentId("");
            } else {
                recibo.mercadoPagoTarjetas[index].setPago("0");
                recibo.mercadoPagoTarjetas[index].setPaymentId("");
            }

            // The receipt is stored again with the cleared payment before the state check, so the
            // reset is kept even when no delete follows.
            Gson gson = new Gson();
            String savedRecibo = gson.toJson(recibo);
            AppDatabase dbInsert = AppDatabase.getInstance(activity.getApplicationContext());
            dbInsert.saveReciboReporte(savedRecibo, "", recibo.cliente.getIdentificador(), recibo.usuario.getIdentificador(), recibo.usuario.getPermisos().codigoempresa);

            // When the cancel index differs from expectedState, processing stops after the save,
            // with no delete and no reload.
            if (activity.cancelIndex == expectedState) {
                // Enable "3" takes the local delete path; any other value is sent to the server as
                // a delete.
                boolean isTrueDelete = recibo.getEnable().equals("3");

                if (isTrueDelete) {
                    int row = AppDatabase.getInstance(activity.getBaseContext()).deletePending(recibo.idinterno, "", "REC", recibo.getEnable(), true);
                    // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int
                    // cannot overflow, used as the notification id. For example, 3000000000
                    // seconds gives 852516353.
                    int dateInt = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);

                    // row is the number of deleted rows. Only a positive count removes the images
                    // and the list entry; otherwise an error notification is shown and the receipt
                    // stays.
                    if (row > 0) {
                        HelperApp.showNotification(activity.getApplicationContext(), "Recibo", String.format("%s | Borrado", recibo.fechaRecibo), dateInt, R.color.noti_verde, false, recibo.fechaRecibo, "REC", "Borrar", recibo.getEnable(), -1, "", "", "", null, recibo);
                        AppDatabase.getInstance(activity.getBaseContext()).deleteReciboImages(recibo);
                        list.remove(recibo);
                    } else {
                        HelperApp.showNotification(activity.getApplicationContext(), "Recibo", String.format("%s | Error al borrar", recibo.fechaRecibo), dateInt, R.color.noti_rojo, false, recibo.fechaRecibo, "REC", "Borrar", recibo.getEnable(), -1, "", "", "", null, recibo);
                    }
                } else {
                    String json = gson.toJson(recibo);
                    ServiceDispatcher serviceDispatcher = new ServiceDispatcher(activity);
                    serviceDispatcher.sendRecibo(recibo, "Borrar", json, 1, -1);
                    activity.setFabMenuVisible(true);
                    // Removed from list right after dispatch, without waiting for the server's
                    // reply.
                    list.remove(recibo);
                }

                // Reloads on both paths, including after a failed local delete.
                activity.new LoadActividadesTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
