/*
 * Handles the server reply to a location update for a client. When "res" is "1", it writes the new
 * latitude and longitude into the locally stored client record and the in-memory client, then
 * reloads the address list and reports success. Otherwise it reports an error. The local writes
 * happen only when the token is empty. The wait dialog is dismissed at the end in both cases.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.widget.Toast;

import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HttpRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoreferenciaTask extends HttpRequestTask {
    public final double latitude;
    public final double longitude;
    public final String clienteId;
    public final ProgressWaitDialog dialog;
    public final DomiciliosdeEntregaPreview preview;
    public final boolean isWeb;
    public final String token;

    public GeoreferenciaTask(DomiciliosdeEntregaPreview preview, String token, double latitude, double longitude, String clienteId, ProgressWaitDialog dialog) {
        this.preview = preview;
        this.token = token;
        // The only constructor sets isWeb to false, so only the local database branch below runs.
        this.isWeb = false;
        this.latitude = latitude;
        this.longitude = longitude;
        this.clienteId = clienteId;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object response) {
        String resp = (String) response;
        String res = "";
        // A null, empty or unparseable reply leaves res empty, which leads to the error message.
        if (resp != null && !resp.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resp);
                res = json.has("res") ? json.getString("res") : "";
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        int N = DomiciliosdeEntregaPreview.DEFAULT_POSITION;
        String message;
        if (res.equals("1")) {
            // With a non-empty token, the stored record and the in-memory client are left
            // untouched. Only the list reload and the success toast follow.
            if (token.equals("")) {
                AppDatabase db = AppDatabase.getInstance(preview);
                new Gson();
                if (isWeb) {
                    String[] datos = AppDatabase.getPendingData(preview.cliente.getCuit());
                    // Fills empty lat/lng placeholders. For example, "rws_lat":"" becomes
                    // "rws_lat":-34.5 when latitude is -34.5.
                    String data = datos[0].replace("\"rws_lat\":\"\"", "\"rws_lat\":" + latitude).replace("\"rws_lng\":\"\"", "\"rws_lng\":" + longitude);
                    AppDatabase.updatePendingClient(preview.cliente.getCuit(), data, datos[1]);
                } else {
                    String codigoempresa = preview.usuario4.getPermisos().codigoempresa;
                    String codigoEmpresaRef = preview.usuario4.getPermisos().codigoempresa;
                    String clienteId2 = clienteId;
                    Cursor cursor = db.queryClient(clienteId2, codigoEmpresaRef);
                    if (cursor.moveToFirst()) {
                        String recordString = cursor.getString(1);
                        // overwrite the stored values that follow the "rws_lat" and "rws_lng" keys
                        int latStart = recordString.indexOf("\"rws_lat\":") + 10;
                        // "\"rws_lat\":" is 10 characters long, so latStart points just past the
                        // colon. Everything up to the next comma is replaced by the number. For
                        // example, "rws_lat":"1.5","x" becomes "rws_lat":2.0,"x" for latitude 2.0.
                        // The code expects a comma after each value.
                        int latEnd = recordString.indexOf(",", latStart);
                        String dataString = recordString.substring(0, latStart) + latitude + recordString.substring(latEnd);
                        int lngStart = dataString.indexOf("\"rws_lng\":") + 10;
                        int lngEnd = dataString.indexOf(",", lngStart);
                        String finalString = dataString.substring(0, lngStart) + longitude + dataString.substring(lngEnd);
                        // The location is written twice: once in the record's JSON text, and once
                        // again through updateClientLocation, with both numbers passed as strings.
                        db.updateData(clienteId2, finalString, "clientes", codigoempresa);
                        db.updateClientLocation(clienteId2, codigoempresa, "" + latitude, "" + longitude);
                    }
                    cursor.close();
                }
                preview.cliente.setRws_lat(String.valueOf(latitude));
                preview.cliente.setRws_lng(String.valueOf(longitude));
                Toast.makeText(preview, "Los datos de georeferencia fueron tomados con éxito", Toast.LENGTH_SHORT).show();
            }
            // The address list reloads on every success, including the non-empty-token case.
            preview.new LoadAddressesTask().execute(new Void[0]);
            message = "Datos de georeferencia obtenidos con éxito.";
        } else {
            message = "Error en la georeferenciación";
        }
        // In the empty-token case, two toasts appear: the local confirmation above and this
        // message.
        Toast.makeText(preview, message, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
