/*
 * Sends one contact to the server as a form POST on a worker thread, then tells the user and the
 * app how it went. The intent supplies the contact, the form data and a mode, and the mode picks
 * the endpoint path. The server prefix comes from the "SERVER" row of the app database. The JSON
 * reply's "res" code picks one of three notifications, and "res" plus the server-assigned "id" are
 * then sent out in two local broadcasts. The service stops itself by its start id once the thread
 * is done.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.gartevik.glisergo.R;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import modelos.ContactoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendContactos extends Service {
    @Override
    public final IBinder onBind(Intent intent) { throw new UnsupportedOperationException("Not yet implemented"); }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        // The network request and database lookup run off the main thread, since Android rejects
        // network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = getApplicationContext();

                String res = null, msj = "";
                // The intent must carry "contacto model" and "mode", because the contact is
                // dereferenced just below and the mode is switched on.
                ContactoModel contacto = intent.getParcelableExtra("contacto model"); String data = intent.getStringExtra("data");
                String mode = intent.getStringExtra("mode");

                Log.d("Servicio Contacto", "Inicio...");

                String title_noti = "Contacto | " + contacto.nombre;
                String id = contacto.id;

                // The notification id is the current time in whole seconds, reduced modulo
                // Integer.MAX_VALUE so the cast to int keeps it non-negative; for example
                // 1,000,000,000 s stays 1000000000.
                int id_noti = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

                AppDatabase dbh = AppDatabase.getInstance(ctx);

                // The form body's values are URL-encoded, the data value as one.
                String postParameters = HelperApp.documentParams(ctx, data, contacto.usuario);

                String url = "";
                // Any mode other than these three leaves the path empty, so the POST goes to the
                // bare server prefix.
                switch (mode) {
                    case "Enviar": url = "/apph/clientes/contacto/agregar"; break;
                    case "Editar": url = "/apph/clientes/contacto/editar"; break;
                    case "Borrar": url = "/apph/clientes/contacto/eliminar"; break;
                }

                JSONObject jsonObject = new JSONObject();
                HttpURLConnection con = null;
                try {
                    try {
                        String str_server = "";
                        try {
                            AppDatabase db = AppDatabase.getInstance(ctx);

                            // Column 3 of the first "SERVER" row is taken as the base URL prefix;
                            // if there is no row, the prefix stays empty.
                            Cursor records_server = db.getAppMaster("SERVER");
                            if (records_server != null && records_server.getCount() > 0) {
                                records_server.moveToFirst();

                                str_server = records_server.getString(3);
                            }
                            if (records_server != null) records_server.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            // If the lookup throws, the prefix becomes this fixed literal and the
                            // request is still attempted with it.
                            str_server = "ocupado";
                        }

                        // The prefix and the endpoint path are joined with no separator, so the
                        // stored prefix must already end where the path begins.
                        URL requestUrl = HelperApp.createUrl(String.format("%s%s", str_server, url));
                        con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                        con.setRequestMethod("POST");

                        int timeoutConstant = AppConstants.CONNECTION_TIMEOUT;
                        con.setConnectTimeout(timeoutConstant);
                        con.setReadTimeout(timeoutConstant);

                        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                        try {
                            wr.write(postParameters);
                            wr.flush();
                        } finally {
                            wr.close();
                        }

                        // 999 is a sentinel for when reading the status itself throws; it falls
                        // into the non-200 branch and is logged there.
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
                            try {
                                // The body is read line by line and rebuilt with newline endings
                                // before it is parsed as one JSON object.
                                while ((line = decodeBuffer.readLine()) != null) {
                                    dataDecode.append(line + "\n");
                                }
                            } finally {
                                in.close(); decodeBuffer.close();
                            }

                            String decodeResult = dataDecode.toString();

                            try {
                                if (decodeResult != null && decodeResult.trim().length() > 0) {
                                    jsonObject = new JSONObject(decodeResult);
                                    res = jsonObject.getString("res");
                                    // On success the local contact id is replaced by the id
                                    // returned by the server, and that id is used in the
                                    // notification and the broadcast.
                                    id = jsonObject.getString("id");
                                } else {
                                    Log.i("Servicio Contacto", "Respuesta del servidor NULA");
                                }
                            } catch (JSONException e) {
                                Log.e("Servicio Contacto", e.toString());
                            }
                        } else {
                            Log.i("Servicio Contacto", "Error ***" + responseCode);
                        }
                    } catch (Exception ex) {
                        Log.i("Servicio Contacto", String.valueOf(ex.getMessage()));
                    } finally {
                        // The connection is released whether the request succeeded, failed or
                        // threw.
                        if (con != null) con.disconnect();
                    }

                    String _msj_noti = "Enviado";
                    if (mode.equals("Borrar"))
                        _msj_noti = "Borrado";

                    // "res" "1" shows a green notification ("Enviado", or "Borrado" in Borrar
                    // mode). "2" and "5" take the rejection branch. Null or any other value, such
                    // as after a non-200 reply, shows a yellow "No Enviado" notice.
                    if (res != null && res.equals("1")) {
                        HelperApp.showNotification(ctx, title_noti, _msj_noti, id_noti, R.color.noti_verde,
                                false, id, "contacto model", mode, "",
                                -1, "", "", "", null, contacto);
                    } else if (res != null && (res.equals("2") || res.equals("5"))) {
                        _msj_noti = String.format("El contacto %s no será enviado. Deberá Sincronizar y gestionar nuevamente el contacto.", contacto.nombre);

                        // The server's "mje" text, when present, replaces the default rejection
                        // message; jsonObject always holds the parsed reply here, because "res" is
                        // non-null only after a successful parse.
                        if (jsonObject.has("mje")) _msj_noti = jsonObject.getString("mje");

                        // Only code "2" gets a red notification. Code "5" stays silent and is
                        // reported only through the broadcast message.
                        if (res.equals("2")) {
                            HelperApp.showNotification(ctx, "Se ha producido un error crítico", _msj_noti, id_noti, R.color.noti_rojo,
                                    false, id, "contacto model", mode, "",
                                    -1, "", "", "", null, contacto);
                        }
                        // msj is set only in this branch, so the first broadcast carries an empty
                        // message for success and for "not sent".
                        msj = _msj_noti;
                    } else {
                        _msj_noti = String.format("%s | No Enviado", HelperApp.formatDate(contacto.fecha));

                        HelperApp.showNotification(ctx, title_noti, _msj_noti, id_noti, R.color.noti_amarillo,
                                false, id, "contacto model", mode, "",
                                -1, "", "", "", null, contacto);
                    }

                    // This broadcast carries msj, the result code (with "0" standing in for no
                    // reply) and the possibly server-assigned id.
                    Intent intent1 = new Intent("");
                    intent1.putExtra("msj", msj);
                    intent1.putExtra("res", res != null ? res : "0");
                    intent1.putExtra("id", id);

                    // This second broadcast asks the activity list to refresh and always carries
                    // the notification text.
                    Intent mync_intent = new Intent("Actualizar Mis Actividades");
                    mync_intent.putExtra("msj", _msj_noti);
                    mync_intent.putExtra("res", res != null ? res : "0");
                    mync_intent.putExtra("numero", "");

                    final LocalBroadcastManager sbroadcaster = LocalBroadcastManager.getInstance(ctx);
                    sbroadcaster.sendBroadcast(intent1);
                    sbroadcaster.sendBroadcast(mync_intent);
                } catch (Exception ex) {
                    Log.i("Servicio Contacto", String.valueOf(ex.getMessage()));
                }

                Log.d("Servicio Contacto", "Fin");
                // Stopping by start id leaves the service running if a newer start request has
                // arrived in the meantime.
                stopSelf(startId);
            }
        }).start();

        // Stops from the thread once its work is done.
        return START_NOT_STICKY;
    }
}
