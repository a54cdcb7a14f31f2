/*
 * Handles the server reply to a geolocation send for a client on FichaActivity. A reply whose JSON
 * res field is "1" counts as success. On success the new latitude and longitude are written into
 * the stored client JSON text: the pending record named by savedData when useSavedData is set, or
 * otherwise the client row and the in-memory client. Either way a toast reports the outcome and
 * the progress dialog is dismissed.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HttpRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoLocationSendTask extends HttpRequestTask {
    public final ProgressWaitDialog dialog;
    public final boolean useSavedData;
    public final String savedData;
    public final double latitude;
    public final double longitude;
    public final String clientCode;
    public final FichaActivity activity;

    public GeoLocationSendTask(FichaActivity activity, boolean useSavedData, String savedData, double latitude, double longitude, String clientCode, ProgressWaitDialog dialog) {
        super();
        this.activity = activity;
        this.useSavedData = useSavedData;
        this.savedData = savedData;
        this.latitude = latitude;
        this.longitude = longitude;
        this.clientCode = clientCode;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object o) {
        String response = (String) o;
        String res = "";
        // A null, empty or non-JSON response, or one without res, leaves res as "" and ends up on
        // the failure toast; a parse error is only printed.
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject myJson = new JSONObject(response);
                if (myJson.has("res")) res = myJson.getString("res");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the text "1" counts as success; getString also turns a numeric 1 into "1".
        if (res.equals("1")) {
            AppDatabase database = AppDatabase.getInstance(activity);
            new com.google.gson.Gson();

            if (useSavedData)
            {
                // Save on pending database
                String[] db_data = database.getPendingData(savedData);
                // Only a value that is still an empty string is replaced, by the bare number. For
                // example "rws_lat":"" becomes "rws_lat":12.5, while a record that already holds a
                // coordinate keeps it unchanged. db_data[1] is written back as read.
                db_data[0] = db_data[0]
                    .replace("\"rws_lat\":\"\"", "\"rws_lat\":" + latitude)
                    .replace("\"rws_lng\":\"\"", "\"rws_lng\":" + longitude);
                database.updatePendingClient(savedData, db_data[0], db_data[1]);
            }
            else // Save on db
            {
                String[] permisosCamara = FichaActivity.permisosCamara;

                String codigoempresa = activity.usuario.getPermisos().codigoempresa;

                Cursor cursor = database.queryClient(clientCode, codigoempresa);

                if(cursor.moveToFirst())
                {
                    // Column 1 of the first matching row is taken as the client's JSON text, and
                    // any further rows are ignored.
                    String jsonData = cursor.getString(1);

                    // Find the position of the 'rws_lat' value
                    String key = "\"rws_lat\":";
                    // This splice needs each key to be present and followed later by a comma. For
                    // {"rws_lat":"","rws_lng":"","x":1} and latitude 12.5, the text between the
                    // key and the next comma is replaced, giving
                    // {"rws_lat":12.5,"rws_lng":"","x":1}.
                    int startIndex = jsonData.indexOf(key) + key.length();
                    int endIndex = jsonData.indexOf(",", startIndex);  // Find the next comma

                    // Replace the value between the key and the comma
                    String before = jsonData.substring(0, startIndex);
                    String after = jsonData.substring(endIndex);
                    String updatedJsonData = before + latitude + after;

                    // Now update 'rws_lng'
                    String key2 = "\"rws_lng\":";
                    startIndex = updatedJsonData.indexOf(key2) + key2.length();
                    endIndex = updatedJsonData.indexOf(",", startIndex);

                    // Replace value between 'rws_lng' and the next comma
                    before = updatedJsonData.substring(0, startIndex);
                    after = updatedJsonData.substring(endIndex);
                    updatedJsonData = before + longitude + after;

                    // Save the updated data to the database
                    database.updateData(clientCode, updatedJsonData, "clientes", codigoempresa);

                    // The in-memory client gets the same values as strings, so activity.cliente
                    // matches the stored row without a reload.
                    activity.cliente.setRws_lat(String.valueOf(latitude));
                    activity.cliente.setRws_lng(String.valueOf(longitude));
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

            Toast.makeText(activity, "Datos enviados correctamente", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(activity, "No se pudieron enviar los datos de geolocalización", Toast.LENGTH_SHORT).show();
        // Reached on both success and failure, so the progress dialog never outlives the reply.
        dialog.dismiss();
    }
}
