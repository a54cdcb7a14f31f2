/*
 * Handles the server's answer to a position sent from the client list. The answer is parsed for
 * "res". On "1" the latitude and longitude are written into the client's stored JSON, and into the
 * shared ClienteLista.clientes entry at the list's posicionCliente.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HttpRequestTask;
import modelos.ClienteModel;

/**
 * Sends a client's position from the client list (ClienteLista.enviarGeolocalizacion). When the
 * server answers "1" the position is stored in the client's row and in the list's client at
 * posicionCliente; the dialog closes either way.
 */
public final class GeolocalizarTask extends HttpRequestTask {
    public final ClienteLista lista;
    public final boolean eventual;
    public final String domicilio;
    public final String lat;
    public final String lng;
    public final String codigoCliente;
    public final ProgressWaitDialog dialog;

    public GeolocalizarTask(ClienteLista lista, boolean eventual, String domicilio, String lat, String lng, String codigoCliente, ProgressWaitDialog dialog) {
        this.lista = lista;
        this.eventual = eventual;
        this.domicilio = domicilio;
        this.lat = lat;
        this.lng = lng;
        this.codigoCliente = codigoCliente;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object o) {
        // A null, empty or non-JSON answer, or one without "res", leaves res empty and leads to
        // the failure toast.
        String res = "";
        try {
            if (o != null && !((String) o).isEmpty()) res = new JSONObject((String) o).optString("res");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (res.equals("1")) {
            String empresa = lista.usuario.getPermisos().codigoempresa;
            AppDatabase database = AppDatabase.getInstance(lista);
            // An eventual client has no row of its own: only the list's copy takes the position.
            Cursor cursor = eventual ? null : database.queryClient(codigoCliente, empresa);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // Column 1 of the row is the client's JSON text. Only the two position keys
                    // change before it is saved back whole. Unlike the task-list path, no separate
                    // location columns are updated.
                    JSONObject data = new JSONObject(cursor.getString(1));
                    data.put("rws_lat", lat);
                    data.put("rws_lng", lng);
                    database.updateData(codigoCliente, data.toString(), "clientes", empresa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whenever one was opened, even after a failed parse.
            if (cursor != null) cursor.close();
            // The bounds check covers a null list and a stale or negative position. For example,
            // posicionCliente 5 in a list of 3 updates nothing in memory, while the stored row is
            // still changed.
            if (ClienteLista.clientes != null && lista.posicionCliente >= 0 && lista.posicionCliente < ClienteLista.clientes.size()) {
                ClienteModel cliente = ClienteLista.clientes.get(lista.posicionCliente);
                cliente.setRws_lat(lat);
                cliente.setRws_lng(lng);
            }
            Toast.makeText(lista, "Datos enviados correctamente", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(lista, "No se pudieron enviar los datos de geolocalización", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
