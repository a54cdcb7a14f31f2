/*
 * Handles a failed Volley request from MisActividades. It logs the error under LOG_VOLLEY,
 * dismisses the progress dialog shown while waiting, and shows a short toast asking the user to
 * try again later.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorListener2 implements Response.ErrorListener {
    public final MisActividades activity;
    public final ProgressWaitDialog progressDialog;

    public VolleyErrorListener2(MisActividades misActividades, ProgressWaitDialog progressDialog) {
        this.activity = misActividades;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // Dismissing the dialog here keeps the wait dialog from staying on screen after the
        // request has failed.
        this.progressDialog.dismiss();
        Toast toast = Toast.makeText(this.activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT);
        toast.show();
    }

}
