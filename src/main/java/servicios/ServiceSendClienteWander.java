/*
 * Sends one client record to the server on a worker thread and then updates the local pending
 * queue to match the result. onStartCommand copies the shared payload, starts a thread and returns
 * at once. The thread picks an endpoint from the mode, takes the host from the "SERVER" master row
 * and POSTs form-encoded parameters built from the payload. It then reads the "res" code from the
 * JSON reply to choose a notification and whether to delete or re-queue the pending row. In every
 * case that gets past the mode and record checks, the thread ends by sending two local broadcasts
 * with the same extras and calling stopSelf(startId).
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import helper.HelperApp;
import helper.AppConstants;
import helper.AppDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import modelos.ClienteWanderModel;

import org.json.JSONException;
import org.json.JSONObject;


public class ServiceSendClienteWander extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // The same captured text is used twice: as the form body through documentParams, and, if
        // an edit fails, as the JSON that the constancia and contacto fields are read back from.
        final String dShared = config.CommonUtils.sharedTitle;
        new Thread(new Runnable() {
            public void run()
            {
                long when = new Date().getTime();
                Context cont = getApplicationContext();

                // Both extras are required. A missing record or mode throws a NullPointerException
                // on the worker thread, which ends the run before any broadcast or stopSelf call.
                ClienteWanderModel ctw = intent.getParcelableExtra("clientewander");
                String mode = intent.getStringExtra("mode");
                // The request body is read from shared state when the command is received, not
                // from the intent.
                String d = dShared;

                Log.d("Servicio Cliente Wander","Inicio...");

                String TITLE = "Cliente | " + ctw.getName();   // Titulo de la notificacion
                String idregistro = ctw.getCuit();
                // NID is whole seconds taken modulo Integer.MAX_VALUE so that it fits in an int.
                // For example, when = 5,000,123 ms gives NID 5000. Two starts within the same
                // second share a notification id.
                int NID = (int) (when / 1000L % Integer.MAX_VALUE);

                String url = "";
                String params = "";
                AppDatabase myDB = AppDatabase.getInstance(cont);

                // A record already marked enable "3" goes to the registration endpoint instead of
                // the update endpoint. The failure branch below sets "3" on edits that could not
                // be sent, so a later retry of that edit is sent as a new registration.
                if (mode.equals("Editar")) {
                    if (ctw.getEnable().equals("3")) {
                        mode = "Enviar";
                    }
                }

                // Any mode other than "Enviar" or "Editar" leaves url and params empty, so the
                // POST goes to host_code alone with an empty body.
                if (mode.equals("Enviar")) { // ALTA CLIENTE
                    url = "/apph/clientes/altawander";
                    params = HelperApp.documentParams(cont, d, ctw.getIdUsuario());
                } else if (mode.equals("Editar")) {
                    url = "/apph/cliente/actualizar";
                    params = HelperApp.documentParams(cont, d, ctw.getIdUsuario());
                }

                String msj = "";
                String id = "";
                String nro = "";
                String codigo = "";
                String res = null;
                JSONObject jsonObj = new JSONObject();

                HttpURLConnection client = null;
                try {
                    String host_code = "";
                    try {
                        // The host is column index 3 of the first "SERVER" row. If there is no
                        // row, host_code stays empty. The full URL is host_code followed by the
                        // endpoint path.
                        Cursor cc = myDB.getAppMaster("SERVER");
                        if (cc != null && cc.getCount() > 0) {
                            cc.moveToFirst();
                            host_code = cc.getString(3);

                        }
                        if (cc != null) {
                            cc.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        host_code = "ocupado";
                    }
                    URL url2 = HelperApp.createUrl(String.format("%s%s", host_code, url));
                    client = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
                    client.setDoOutput(true);

                    client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    client.setRequestMethod("POST");
                    client.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);
                    client.setReadTimeout(AppConstants.CONNECTION_TIMEOUT);
                    OutputStreamWriter wr = new OutputStreamWriter(client.getOutputStream());
                    wr.write(params);
                    wr.flush();
                    wr.close();

                    // 999 is kept only when getResponseCode throws. It then falls into the non-200
                    // branch, which logs it and leaves res null.
                    int respuesta = 999;
                    try {
                        respuesta = client.getResponseCode();
                    } catch (Exception ex) {

                    }

                    if (respuesta == 200) {
                        String response = "";
                        InputStreamReader isr = new InputStreamReader(client.getInputStream());
                        BufferedReader br = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // A newline is added after every line. This does not affect JSON parsing
                        // because whitespace between tokens is ignored.
                        while ((line = br.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        response = sb.toString();

                        isr.close();
                        br.close();

                        if (response != null) {
                            if (response.trim().length() > 0) {
                                // Un JSON invalido se registra y se sigue con lo ya leido
                                try {
                                    jsonObj = new JSONObject(response);
                                    // jsonObj is assigned before "res" is read. A reply without
                                    // "res" throws here and leaves res null, but jsonObj still
                                    // holds the parsed reply for the "mje" lookup further down.
                                    res = jsonObj.getString("res");

                                    ////////// código para el último ID del alta cliente  ////////////////////////////
                                    if (mode.equals("Enviar")) {


                                        if (jsonObj.has("id")) {
                                            id = jsonObj.getString("id");
                                        } else {
                                            id = "";
                                        }

                                        if (jsonObj.has("nro")) {
                                            nro = jsonObj.getString("nro");
                                        } else {
                                            nro = "";
                                        }

                                        if (jsonObj.has("codigo")) {
                                            codigo = jsonObj.getString("codigo");
                                        } else {
                                            codigo = "";
                                        }

                                    }
                                    ////////////////////////////////////////////////////////////////////////////////////
                                } catch (JSONException ex) {
                                    Log.e("Servicio Cliente Wander", ex.toString());
                                }
                            } else {
                                Log.i("Servicio Cliente Wander", "Respuesta del servidor NULA");
                            }


                        } else {
                            Log.i("Servicio Cliente Wander", "Respuesta del servidor NULA");
                        }
                    } else {
                        Log.i("Servicio Cliente Wander", "Error ***" + respuesta);
                    }
                } catch (Exception ex) {
                    Log.i("Servicio Cliente Wander", String.valueOf(ex.getMessage()));
                } finally {
                    // Runs after both success and failure, so the connection is released before
                    // any database or notification work starts.
                    if (client != null) client.disconnect();
                }

                try {

                    // A "1" reply removes the pending row, matched by cuit and the record's
                    // current enable value, and shows the green "Enviado" notification.
                    if (res != null && res.equals("1")) { // 1: EXITOSA

                        myDB.deletePending(idregistro, "", "clientewander", ctw.getEnable(), true);
                        HelperApp.showNotification(cont, TITLE, "Enviado", NID, R.color.noti_verde, false, idregistro, "clientewander", mode, ctw.getEnable(),
                                -1, "", "", "", null, ctw);


                    } else if (res != null && (res.equals("2") || res.equals("4"))) { // 2 o 4: el cliente no se envía

                        // With "2" or "4" the pending row is left untouched. The server's "mje"
                        // text replaces this default when present, and either one is broadcast as
                        // msj.
                        String nequals = "El cliente %s " + "no será enviado. " + "Deberá Sincronizar y gestionar nuevamente el cliente.";
                        nequals = String.format(nequals, ctw.getName());

                        if (jsonObj.has("mje")) {
                            msj = jsonObj.getString("mje");
                        } else {
                            msj = nequals;
                        }

                        // Only code "2" shows the red notification. Code "4" is silent here and
                        // reaches listeners only through the broadcasts.
                        if(res.equals("2")) {
                            HelperApp.showNotification(cont, "Se ha producido un error crítico", msj, NID, R.color.noti_rojo, false, idregistro, "clientewander", mode, ctw.getEnable(),
                                    -1, "", "", "", null, ctw);
                        }

                    } else {
                        // Every other outcome ends up here: network errors, non-200 replies,
                        // unparsable JSON, a missing "res" or any unhandled code. Only
                        // non-registration modes re-queue the record, and the notification below
                        // is shown for all modes.
                        if (!mode.equals("Enviar")) {
                            String enablePrevio = ctw.getEnable();

                            ctw.setEnable("3");
                            // The payload must contain cliente.contacto with the three keys read
                            // here. If one is missing, the exception is caught below, the pending
                            // row is kept as it is, and no notification is shown.
                            JSONObject dt = new JSONObject(d);
                            JSONObject cli = dt.getJSONObject("cliente");
                            JSONObject contacto = cli.getJSONObject("contacto");

                            ctw.setConstanciaAfip(cli.getString("constancia_afip"));
                            ctw.setConstanciaIibb(cli.getString("constancia_iibb"));
                            ctw.setContactoImagenDni(contacto.getString("imagen_dni"));

                            Gson gson = new Gson();
                            // From here on, d holds the updated record serialized by Gson instead
                            // of the original payload, and it is the text stored as the new
                            // pending entry.
                            d = gson.toJson(ctw);

                            // The delete has to use the enable value from before setEnable("3"),
                            // or it would not match the existing row. The insert then writes the
                            // row again with the new payload and the current mode.
                            myDB.deletePending(idregistro, "", "clientewander", enablePrevio, true);
                            AppDatabase.insertPending(idregistro, d, "clientewander", ctw.getFechaGestion(), mode);

                        }

                        // The yellow notification shows the record's management date followed by
                        // "Pendiente". After an edit failure it carries enable "3", and after a
                        // failed registration it carries the original enable value.
                        String txtvacio = "Pendiente";
                        HelperApp.showNotification(cont, TITLE, String.format("%s | %s", ctw.getFechaGestion(), txtvacio), NID, R.color.noti_amarillo, false, idregistro, "clientewander", mode, ctw.getEnable(),
                                -1, "", "", "", null, ctw);

                    }
                } catch (Exception ex) {
                    Log.i("Servicio Cliente Wander", String.valueOf(ex.getMessage()));
                }

                // Two actions carry identical extras so that two different screens can react. When
                // no code was obtained, res is sent as "0".
                Intent local = new Intent("cliente wander");
                local.putExtra("msj", msj);
                local.putExtra("id", id);
                local.putExtra("nro", nro);
                local.putExtra("codigo", codigo);
                local.putExtra("res", res != null ? res : "0");

                Intent local2 = new Intent("Actualizar Mis Actividades");
                local2.putExtra("msj", msj);
                local2.putExtra("id", id);
                local2.putExtra("nro", nro);
                local2.putExtra("codigo", codigo);
                local2.putExtra("res", res != null ? res : "0");

                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(cont);
                broadcaster.sendBroadcast(local);
                broadcaster.sendBroadcast(local2);

                Log.d("Servicio Cliente Wander","Fin");
                // stopSelf with this startId does nothing if a newer start command has arrived
                // since. The service keeps running until the thread of the latest start finishes.
                stopSelf(startId);
            }
        }).start();

        // Stops from the thread once its work is done.
        return START_NOT_STICKY;
    }
}
