/*
 * Posts one electronic payment-method record to the server's insert endpoint on a worker thread
 * and shows a single notification with the result. The model is serialized to JSON and sent
 * URL-encoded with an authorization value. The server prefix comes from the "SERVER" row of the
 * app database. The reply's "res" decides the outcome: "1" gives a green notification with the
 * send time, and anything else gives a red one with the server's "mje" text or a generic retry
 * message. The service stops itself by its start id once the thread is done.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import modelos.MedioCobroEModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendMedioCobroE extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("SRV - Envio MCE", "--------- Inicio");
                // The intent must carry "mediocobroe", because the model is used right away to
                // build the JSON and the notification title.
                MedioCobroEModel medioCobroE = intent.getParcelableExtra("mediocobroe");
                Context ctx = getApplicationContext();
                Gson gson = new Gson();
                // The whole model is serialized by Gson and appended as URL-encoded data.
                String gason = gson.toJson(medioCobroE);
                AppDatabase dbh = AppDatabase.getInstance(getBaseContext());

                // An identifier of 0 selects the first label and any other value the second.
                String _msj = "Medio de Cobro Electrónico | " + (medioCobroE.getIdentificador() == 0 ? "Mercado Pago" : "Todo Pago");
                String msj_enviado = HelperApp.getCurrentDate("dd/MM/yyyy HH:mm:ss") + " | Enviado";

                try {
                    String msj_verd = "";
                    // The identifier is also passed where the contact service passes its
                    // notification id, so records with the same identifier share that value.
                    int i = medioCobroE.getIdentificador();
                    String parametros = "authorization=" + HelperApp.encodeValue(HelperApp.getAuthorization(getApplicationContext())) + "&data=" + HelperApp.encodeValue(gason);

                    // str_res starts empty, so any failure before "res" is parsed ends in the red
                    // branch below.
                    String str_res = "";
                    JSONObject jsonObject = new JSONObject();
                    HttpURLConnection con = null;
                    try {
                        URL url = null;
                        String str_server = "";
                        try {
                            AppDatabase db = AppDatabase.getInstance(getApplicationContext());

                            Cursor records_server = db.getAppMaster("SERVER");
                            if (records_server != null && records_server.getCount() > 0) {
                                records_server.moveToFirst();

                                // Column 3 of the first "SERVER" row is taken as the base URL
                                // prefix; if there is no row, the prefix stays empty.
                                str_server = records_server.getString(3);
                            }
                            if (records_server != null)
                                records_server.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            // If the lookup throws, the prefix becomes this fixed literal and the
                            // request is still attempted with it.
                            str_server = "ocupado";
                        }

                        url = HelperApp.createUrl(String.format("%s%s", str_server, "/apph/mpelectronico/insert"));

                        con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                        con.setRequestMethod("POST");

                        int timeoutConstant = AppConstants.CONNECTION_TIMEOUT;
                        con.setConnectTimeout(timeoutConstant);
                        con.setReadTimeout(timeoutConstant);

                        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                        wr.write(parametros);
                        wr.flush(); wr.close();

                        // 999 is a sentinel for when reading the status itself throws; it falls
                        // into the non-200 branch.
                        int responseCode = 999;
                        try {
                            responseCode = con.getResponseCode();
                        } catch (Exception ex) {
                        }

                        if (responseCode == 200) {
                            InputStreamReader in = new InputStreamReader(con.getInputStream());
                            BufferedReader decodeBuffer = new BufferedReader(in);
                            String line = "";
                            StringBuilder dataDecode = new StringBuilder("");
                            while ((line = decodeBuffer.readLine()) != null) {
                                dataDecode.append(line + "\n");
                            }

                            String decodeResult = dataDecode.toString();
                            in.close(); decodeBuffer.close();

                            try {
                                if (decodeResult != null && decodeResult.trim().length() > 0) {
                                    jsonObject = new JSONObject(decodeResult);

                                    // A reply without "res" throws JSONException here, which is
                                    // caught below and leaves str_res empty.
                                    str_res = jsonObject.getString("res");
                                    if (jsonObject.has("mje"))
                                        msj_verd = jsonObject.getString("mje");
                                } else {
                                    Log.i("SRV - Envio MCE", "Respuesta del servidor NULA");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("INFO", "ERROR");
                        }
                    } catch (Exception ex) {
                        Log.i("INFO EX", String.valueOf(ex.getMessage()));
                    } finally {
                        if (con != null)
                            con.disconnect();
                    }

                    int tc;
                    // Only "1" counts as success. An empty result (no reply, non-200, bad JSON)
                    // and any other code give the red outcome.
                    if (str_res.equals("1")) {
                        tc = R.color.noti_verde;
                    } else {
                        tc = R.color.noti_rojo;

                        // An empty server message falls back to the generic retry text, so the red
                        // notification never shows an empty body.
                        if (!msj_verd.equals(""))
                            msj_enviado = msj_verd;
                        else
                            msj_enviado = "Se ha producido un error al enviar los datos. Intente enviar nuevamente la información.";
                    }
                        // Exactly one notification is shown per run, unless an exception escapes
                        // to the outer catch first.
                        HelperApp.showNotification(ctx, _msj, msj_enviado, i, tc,
                                false, "", "", "", "",
                                -1, "", "", "", null, medioCobroE);
                } catch (Exception ex) {
                    Log.i("SRV - Envio MCE", String.valueOf(ex.getMessage()));
                }

                Log.d("SRV - Envio MCE", "FirstService Finished");
                // Stopping by start id leaves the service running if a newer start request has
                // arrived in the meantime.
                stopSelf(startId);
            }
        }).start();

        // The worker thread stops the service once it finishes; the intent is redelivered if the
        // process is killed before that.
        return START_REDELIVER_INTENT;
    }
}
