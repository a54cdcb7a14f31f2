/*
 * Handles the server's answer to a position sent from the task list. The answer is parsed for
 * "res". On "1" the new latitude and longitude go into the client's stored JSON, into its location
 * columns and into the selected client held by the activity. The list adapter is then told to
 * redraw.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HttpRequestTask;

/**
 * Sends the position of the client chosen in the task list (GeolocationConfirmListener). When the
 * server answers "1" the position is stored in the client's row and in the screen's selected
 * client, and the list is redrawn; the dialog closes either way.
 */
public final class GeoReferenceSaveTask extends HttpRequestTask {
    public final TareasListActivity activity;
    public final boolean eventual;
    public final String domicilio;
    public final String lat;
    public final String lng;
    public final String codigoCliente;
    public final ProgressWaitDialog dialog;

    public GeoReferenceSaveTask(TareasListActivity activity, boolean eventual, String domicilio, String lat, String lng, String codigoCliente, ProgressWaitDialog dialog) {
        this.activity = activity;
        this.eventual = eventual;
        this.domicilio = domicilio;
        this.lat = lat;
        this.lng = lng;
        this.codigoCliente = codigoCliente;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object o) {
        // A null, empty or unparseable answer, or one without "res", leaves res empty, so it takes
        // the failure branch.
        String res = "";
        try {
            if (o != null && !((String) o).isEmpty()) res = new JSONObject((String) o).optString("res");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (res.equals("1")) {
            String empresa = activity.usuario.getPermisos().codigoempresa;
            AppDatabase database = AppDatabase.getInstance(activity);
            // An eventual client has no row of its own.
            Cursor cursor = eventual ? null : database.queryClient(codigoCliente, empresa);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // Column 1 holds the client's JSON. Only rws_lat and rws_lng are replaced, and
                    // the whole text is written back so its other keys are kept.
                    JSONObject data = new JSONObject(cursor.getString(1));
                    data.put("rws_lat", lat);
                    data.put("rws_lng", lng);
                    database.updateData(codigoCliente, data.toString(), "clientes", empresa);
                    // The location columns are updated as well as the JSON, so both forms of the
                    // row carry the new position.
                    database.updateClientLocation(codigoCliente, empresa, lat, lng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether or not it had a row or the JSON parse failed.
            if (cursor != null) cursor.close();
            // The activity's own client object gets the position too, so the screen shows it
            // without a reload.
            if (activity.clienteSeleccionado != null) {
                activity.clienteSeleccionado.setRws_lat(lat);
                activity.clienteSeleccionado.setRws_lng(lng);
            }
            // The adapter may not exist yet, hence the null check before the redraw.
            if (activity.tareasAdapter != null) activity.tareasAdapter.notifyDataSetChanged();
            Toast.makeText(activity, "Datos enviados correctamente", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "No se pudieron enviar los datos de geolocalización", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
