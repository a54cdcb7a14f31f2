package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

import dialogs.ProgressWaitDialog;
import helper.AppDatabase;

public final class QrResponseListener implements Response.Listener {
    public final CrearQrMercadoPago pago;
    public final ProgressWaitDialog progressDialog;
    public final AppDatabase appDb;
    public final String codigo_empresa;

    public QrResponseListener(CrearQrMercadoPago pago, ProgressWaitDialog progressDialog, AppDatabase appDb, String codigo_empresa) {
        this.pago = pago;
        this.progressDialog = progressDialog;
        this.appDb = appDb;
        this.codigo_empresa = codigo_empresa;
    }

    @Override
    public final void onResponse(Object o) {
        String jsonString = (String) o;
        // Dismissed before parsing so the progress dialog never stays up on a malformed reply.
        progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Log.e("respuesta", jsonObject.toString());
            // Only res "1" stores the QR and closes the screen; any other value shows the server's
            // "mje" text. A missing field throws into the catch, which shows the failure toast.
            if (jsonObject.has("res") && jsonObject.getString("res").equals("1")) {
                appDb.insertMpQr(jsonObject.getString("id"), codigo_empresa, pago.localModel.getId(), jsonObject.getString("img"), pago.nombreEditText.getText().toString(), pago.externalIdEditText.getText().toString(), jsonObject.getString("idmp"));
                pago.finish();
            } else {
                Toast.makeText(pago, jsonObject.getString("mje"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(pago, "No se pudo crear el QR, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
