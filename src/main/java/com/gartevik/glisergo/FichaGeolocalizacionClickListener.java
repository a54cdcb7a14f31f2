/*
 * Sends the client's current position from the client card screen. It shows a wait dialog, looks
 * up the server address in the local app master table, and builds a geolocation request URL. The
 * URL and the dialog are then handed to a GeoLocationSendTask run as a POST.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import helper.AppDatabase;
import helper.HelperApp;

public final class FichaGeolocalizacionClickListener implements DialogInterface.OnClickListener {
    public final String codigoCliente;
    public final FichaActivity fichaActivity;

    public FichaGeolocalizacionClickListener(FichaActivity fichaActivity, String codigoCliente) {
        this.fichaActivity = fichaActivity;
        this.codigoCliente = codigoCliente;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String codigo = this.codigoCliente;
        FichaActivity activity = this.fichaActivity;
        String serverUrl = "";
        // A client with an empty identifier is treated as eventual and sent as eventual=1; any
        // other client is sent as eventual=0.
        boolean eventual = activity.cliente.getIdentificador().equals("");
        String cuit = activity.cliente.getCuit();
        dialogs.ProgressWaitDialog loadingDialog = new dialogs.ProgressWaitDialog(activity, activity.getString(R.string.enviando_geolocalizacion), true);
        loadingDialog.show();
        double latitud = activity.latitud;
        double longitud = activity.longitud;
        String eventualParam = eventual ? "1" : "0";
        Context applicationContext = activity.getApplicationContext();
        try {
            Cursor appMaster = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
            if (appMaster != null && appMaster.getCount() > 0) {
                appMaster.moveToFirst();
                // Column 3 of the first SERVER row holds the base address. With no rows it stays
                // empty, and the URL starts with the path.
                serverUrl = appMaster.getString(3);
            }
            if (appMaster != null) {
                appMaster.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverUrl = "ocupado";
        }
        // Values are concatenated into the query as written by Java's default number formatting,
        // for example lat=-34.6&lng=-58.4.
        String format = String.format("%s%s?%s", serverUrl, "/apph/cliente/geolocalizar", "authorization=" + HelperApp.getAuthorization(activity) + "&cliente=" + codigo + "&eventual=" + eventualParam + "&lat=" + latitud + "&lng=" + longitud + "&empresa=" + activity.usuario.getPermisos().codigoempresa);
        try {
            // Any exception from starting the task is ignored.
            new GeoLocationSendTask(activity, eventual, cuit, latitud, longitud, codigo, loadingDialog).execute(format, "POST");
        } catch (Exception ignored) {
        }
    }
}
