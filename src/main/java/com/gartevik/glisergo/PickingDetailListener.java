/*
 * Volley callbacks used by two screens, and both callbacks dismiss the progress dialog first. An
 * error shows a blocking alert whose close button goes to the image download close listener. A
 * reply is parsed as JSON, and when res is "1", the product picking screen opens with the whole
 * reply.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import dialogs.ProgressWaitDialog;

public final class PickingDetailListener implements Response.ErrorListener, Response.Listener {
    public final AppCompatActivity activity;
    public final ProgressWaitDialog progressDialog;

    public PickingDetailListener(AppCompatActivity activity, ProgressWaitDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // The activity must be an ImageDownloadActivity when an error arrives, or the cast throws
        // ClassCastException.
        ImageDownloadActivity self = (ImageDownloadActivity) activity;
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("Atención");
        builder.setMessage("¡No se pudo obetener información desde el servidor!")
                .setCancelable(false)
                .setPositiveButton("CERRAR", new ImageDownloadCloseListener(self));
        builder.create().show();
        Log.e("Imagenes", "Server error!");
    }

    @Override
    public final void onResponse(Object o) {
        // Here the activity must be a PickingPreparaciones instead, and the reply is expected to
        // be a String.
        PickingPreparaciones self = (PickingPreparaciones) activity;
        String res = (String) o;
        progressDialog.dismiss();
        try {
            JSONObject resObject = new JSONObject(res);
            if (resObject.has("res")) {
                String resParam = resObject.getString("res");
                // Any other res value, or none, just closes the wait dialog with no screen change.
                if (resParam.equals("1")) {
                    Intent resIntent = new Intent(self, PickingProductos.class);
                    resIntent.putExtra("json", resObject.toString());
                    resIntent.putExtra("cliente", self.cliente);
                    resIntent.putExtra("usuario", self.usuario);
                    // Request code 1 identifies this launch when the product screen returns its
                    // result.
                    self.startActivityForResult(resIntent, 1);
                }
            }
        } catch (Exception ex) {
            // Malformed JSON shows an alert whose CERRAR button has no listener, so it only closes
            // the alert.
            ex.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(self);
            builder.setTitle("Atención");
            builder.setMessage("¡No se pudo obtener información desde el servidor!")
                    .setCancelable(false)
                    .setPositiveButton("CERRAR", null);
            builder.create().show();
        }
    }
}
