/*
 * Reads the server's string reply to a catalog request as JSON, with only res "1" acted on. An
 * empty archivo shows the server's mje text, dismisses the progress dialog and finishes the
 * screen. A nonempty archivo is parsed as a list of strings and passed to
 * HelperApp.sendFilesByEmail together with the progress dialog. Any other reply only dismisses the
 * dialog. A JSONException anywhere shows a generic toast, dismisses the dialog and finishes the
 * screen.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ListResponseListener implements com.android.volley.Response.Listener {

    public final ProductosPreviewCatalogo catalogo;
    public final dialogs.ProgressWaitDialog progressDialog;

    public ListResponseListener(final ProductosPreviewCatalogo catalogo, final dialogs.ProgressWaitDialog progressDialog) {

        this.catalogo = catalogo;
        this.progressDialog = progressDialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(final Object response) {

        final JSONObject jsonObject;

        try {

            // A reply that is not a String throws ClassCastException, which the JSONException
            // catch below does not handle.
            jsonObject = new JSONObject((String) response);

            // Only res "1" is acted on. Any other reply only closes the dialog; no toast is shown,
            // and the screen stays.
            if (jsonObject.has("res") && jsonObject.getString("res").equals("1")) {

                boolean enviarCorreo = false;

                // For example, {"res":"1","archivo":"","mje":"Listo"} shows "Listo", dismisses the
                // dialog and finishes the catalog screen.
                if (jsonObject.has("archivo") && jsonObject.getString("archivo").equals("")) {

                    // getString throws JSONException when mje is missing, and that lands in the
                    // catch: generic toast, dismiss, finish.
                    Toast.makeText(catalogo, jsonObject.getString("mje"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                    catalogo.finish();
                }
                else if (jsonObject.has("archivo") && !jsonObject.getString("archivo").equals("")) {

                    final List<String> archivos;

                    enviarCorreo = true;

                    // archivo holds a JSON array in string form; ["a.pdf","b.pdf"] becomes a
                    // two-item list.
                    archivos 	= (List<String>) new com.google.gson.Gson().fromJson(jsonObject.getString("archivo"), ArrayList.class);

                    final HelperApp<ProductosPreviewCatalogo> msj = new HelperApp<>(catalogo);

                    // The progress dialog is not dismissed here; it is handed to sendFilesByEmail
                    // together with enviarCorreo, which is true on this branch.
                    msj.sendFilesByEmail(
                        archivos,
                        "subject",
                        "email",
                        progressDialog,
                        enviarCorreo,
                        catalogo,
                        false);
                }
                else {
                    // Reached when res is "1" but the archivo key is absent.
                    progressDialog.dismiss();
                }

            }
            else {
                progressDialog.dismiss();
            }

        }
        catch (final JSONException e) {

            e.printStackTrace();

            Toast.makeText(catalogo, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

            catalogo.finish();
        }

    }
}
