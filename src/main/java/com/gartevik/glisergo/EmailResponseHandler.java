/*
 * Volley success listener for a request made from ProductosPreview. It parses the reply string as
 * JSON and resolves the wait dialog given at construction. A non-empty "archivo" list is passed
 * on, together with the dialog, to HelperApp.sendFilesByEmail. Every other outcome dismisses the
 * dialog here, and some also finish the activity.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailResponseHandler implements Response.Listener {

    public final ProgressWaitDialog dialog;
    public final ProductosPreview productosPreview;

    public EmailResponseHandler(ProductosPreview productosPreview, ProgressWaitDialog dialog) {
        this.productosPreview = productosPreview;
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(Object responseObj) {
        String response = (String) responseObj;
        ProductosPreview activity = this.productosPreview;
        try {
            JSONObject result = new JSONObject(response);
            // Only "res" equal to "1" is acted on. A missing or different "res" only closes the
            // wait dialog.
            if (result.has("res") && result.getString("res").equals("1")) {
                // An empty "archivo" means there is nothing to send: the server's "mje" text is
                // shown as a toast, then the dialog is closed and the screen finished.
                if (result.has("archivo") && result.getString("archivo").equals("")) {
                    Toast.makeText(activity, result.getString("mje"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    activity.finish();
                } else if (result.has("archivo") && !result.getString("archivo").equals("")) {

                    // "archivo" holds a JSON list of the generated files
                    Gson gson = new Gson();
                    // Gson parses the list into an ArrayList with Gson's default element types, so
                    // JSON strings come back as String.
                    List archivos = (List) gson.fromJson(result.getString("archivo"), ArrayList.class);
                    // The dialog is not dismissed in this branch; sendFilesByEmail receives it
                    // instead.
                    new HelperApp<>(productosPreview).sendFilesByEmail(archivos, "subject", "email", dialog, true, productosPreview, false);
                } else {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        } catch (JSONException e) {
            // Unparseable JSON, or a getString on a missing key, ends like the empty-file case: a
            // fixed toast, the dialog dismissed and the activity finished.
            e.printStackTrace();
            Toast.makeText(activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            activity.finish();
        }
    }
}
