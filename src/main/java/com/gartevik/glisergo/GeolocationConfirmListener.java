/*
 * Confirmation handler that sends the selected client's coordinates to the server. It takes the
 * address and coordinates from the activity and shows a progress dialog. Next it reads the base
 * URL from the SERVER row of the app master table and builds the query string. The URL, method
 * POST and dialog then go to GeoReferenceSaveTask. An empty clienteCodigo sends eventual=1; any
 * other code sends eventual=0.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HelperApp;

public final class GeolocationConfirmListener implements DialogInterface.OnClickListener {

    public final String clienteCodigo;
    public final TareasListActivity activity;

    public GeolocationConfirmListener(TareasListActivity activity, String clienteCodigo) {
        this.activity = activity;
        this.clienteCodigo = clienteCodigo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String eventualParam;
        String clienteCodigo = this.clienteCodigo;
        String server = "";
        // Only an exact empty string counts as eventual; the code is not trimmed.
        boolean eventual = clienteCodigo.equals("");

        TareasListActivity activity = this.activity;

        String domicilio = activity.clienteSeleccionado.getAddress();
        String lat = String.valueOf(activity.latitud);
        String lng = String.valueOf(activity.longitud);

        ProgressWaitDialog progressDialog = new ProgressWaitDialog(activity, activity.getString(R.string.enviando_geolocalizacion), true);
        // Shown before the database lookup, so it covers the whole send; the task receives this
        // same dialog.
        progressDialog.show();

        if (eventual) {
            eventualParam = "1";
        } else {
            eventualParam = "0";
        }

        Context applicationContext = activity.getApplicationContext();
        try {
            AppDatabase instance = AppDatabase.getInstance(applicationContext);
            // Column 3 of the first SERVER row becomes the URL prefix; with no row the prefix
            // stays empty and the URL is a bare path.
            Cursor appMaster = instance.getAppMaster("SERVER");
            if (appMaster != null && appMaster.getCount() > 0) {
                appMaster.moveToFirst();
                server = appMaster.getString(3);
            }
            if (appMaster != null) {
                appMaster.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a database error the prefix becomes the literal "ocupado", and the request is
            // still built and started.
            server = "ocupado";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("authorization=");
        sb.append(HelperApp.getAuthorization(activity));
        sb.append("&cliente=");
        sb.append(clienteCodigo);
        sb.append("&eventual=");
        sb.append(eventualParam);
        sb.append("&lat=");
        sb.append(lat);
        sb.append("&lng=");
        sb.append(lng);
        sb.append("&empresa=");
        sb.append(activity.usuario.getPermisos().codigoempresa);
        // domicilio= ends the query with no value; the address reaches the task as a separate
        // argument.
        sb.append("&domicilio=");
        String query = sb.toString();
        // Example: prefix S gives
        // "S/apph/cliente/geolocalizar?authorization=...&cliente=...&eventual=0&lat=...&lng=...&empresa=...&domicilio=".
        String url = String.format("%s%s?%s", server, "/apph/cliente/geolocalizar", query);
        try {
            // Any exception while starting the task is only printed.
            new GeoReferenceSaveTask(activity, eventual, domicilio, lat, lng, clienteCodigo, progressDialog).execute(url, "POST");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
