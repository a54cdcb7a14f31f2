/*
 * Sends a cliente filled in from a form to the server on a worker thread and reports the outcome.
 * In Enviar or Editar mode the model is turned into JSON with its user's permisos left out and
 * posted form-encoded to the base URL stored under SERVER plus the altaform path. The res, mje,
 * codigo and nro fields of the JSON reply are then read. A res of 1 clears the pending entry and
 * report and shows a green notification, 2 shows a red error, and 5 may drop the pending entry.
 * Any other value, including no usable reply, stores the JSON as pending with a yellow
 * notification. Two local broadcasts then carry the outcome, and the service stops for its start
 * id.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import java.util.Date;

import modelos.ClienteJsonFormModel;
import modelos.PermisoModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ServiceSendClienteForm extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each start request gets its own thread, so several clientes can be sent at once; the
        // intent is read from inside the thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                ClienteJsonFormModel clienteFromFormulario = intent.getParcelableExtra("clientefromjson");
                String mode = intent.getStringExtra("mode");
                Log.d("Servicio C. Form", "Inicio...");

                String json;
                String respuesta = null;
                String nroEntidad = "";
                String msj = "";
                String codigo = "";
                String fecha = "";

                boolean isTransacionComplete = false;
                // The notification id is the current time in seconds, reduced modulo
                // Integer.MAX_VALUE to fit an int; for example, 3,000,000,000 s gives 852,516,353.
                // Two runs within the same second get the same id.
                int idNoti = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

                // fecha identifies this cliente in the pending table, both when deleting and when
                // inserting below.
                fecha = clienteFromFormulario.fecha;

                // *****************************
                //  Prepara datos para enviar
                // *****************************

                String auth = HelperApp.getAuthorization(context);
                String mac = "";
                String path = "";
                String data = "";

                UsuarioModel usuarioTemp = clienteFromFormulario.getUsuario();
                PermisoModel permisoTemp = usuarioTemp.getPermisos();
                // Permisos are detached from the user only while serializing, so the JSON that is
                // sent and stored as pending leaves them out; they are put back right after
                // toJson.
                usuarioTemp.setPermisos(null);

                clienteFromFormulario.setUsuario(usuarioTemp);

                // Convierte el objecto cliente a un json
                json = new Gson().toJson(clienteFromFormulario);

                usuarioTemp.setPermisos(permisoTemp);
                clienteFromFormulario.setUsuario(usuarioTemp);

                // Editar is sent exactly like Enviar; the unchanged mode is still used for the res
                // 5 check further down.
                String modeTemp = mode.equals("Editar") ? "Enviar" : mode;

                AppDatabase mydb = AppDatabase.getInstance(context);

                // The body and path are filled only for Enviar, which includes Editar; any other
                // mode posts an empty body to the bare base URL.
                if (modeTemp.equals("Enviar")) {
                    mac = HelperApp.getMacAddress();
                    // Each value is passed through Uri.encode so that characters such as & or = in
                    // the JSON cannot split the form fields; idusuario is appended without
                    // encoding.
                    data = "authorization="
                            + Uri.encode(auth)
                            + "&mac="
                            + Uri.encode(mac)
                            + "&data="
                            + Uri.encode(json)
                            + "&idusuario="
                            + clienteFromFormulario.getUsuario().getIdUsuario();
                    path = "/apph/clientes/altaform";
                }

                JSONObject jObj = new JSONObject();

                // Stays 999 if getResponseCode throws, which the check below treats as a failed
                // request.
                int responseCode = 999; //default

                try {
                    // **********************************************
                    //  Conexión con el servidor y envio de los datos
                    // **********************************************
                    HttpURLConnection urlConnection = null;
                    try {
                        // Usa la url por default
                        String paths = "ocupado";
                        try {
                            Cursor rs = mydb.getAppMaster("SERVER");
                            if (rs != null && rs.getCount() > 0) {
                                rs.moveToFirst();
                                paths = rs.getString(3);

                            } else
                                paths = "";
                            if (rs != null) rs.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The target is the stored base URL followed by path, wrapped by
                        // FirebasePerfUrlConnection for performance monitoring.
                        urlConnection = (HttpURLConnection ) FirebasePerfUrlConnection.instrument(HelperApp.createUrl(String.format("%s%s", paths , path)).openConnection());
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                        urlConnection.setRequestMethod("POST");

                        urlConnection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);
                        urlConnection.setReadTimeout(AppConstants.CONNECTION_TIMEOUT);

                        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                        wr.write(data);
                        wr.flush();
                        wr.close();

                        // ***********************************
                        //  Respuesta del servidor
                        // ***********************************
                        try {
                            responseCode = urlConnection.getResponseCode();
                        } catch (Exception e) {
                        }
                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                            BufferedReader readili = new BufferedReader(in);
                            StringBuilder responseStringBuilder = new StringBuilder();
                            String inputStr;
                            // Each line is re-joined with a trailing newline before parsing.
                            while ((inputStr = readili.readLine()) != null)
                                responseStringBuilder.append(inputStr + "\n");
                            String response = responseStringBuilder.toString();

                            in.close();
                            readili.close();
                            if (response != null) {

                                try {
                                    if (response.trim().length() > 0) {
                                        // getString("res") throws when res is missing; the
                                        // JSONException handler then leaves respuesta null, which
                                        // routes the cliente to the pending branch below.
                                        jObj = new JSONObject(response);

                                        respuesta = jObj.getString("res");

                                        msj = jObj.has("mje") ? jObj.getString("mje") : "";
                                        if (modeTemp.equals("Enviar")) {
                                            // codigo and nro are taken only in Enviar mode, and
                                            // default to "0" and "" when absent.
                                            codigo = jObj.has("codigo") ? jObj.getString("codigo") : "0";
                                            nroEntidad = jObj.has("nro") ? jObj.getString("nro") : "";
                                        }
                                    } else {
                                        Log.i("Servicio C. Form", "Respuesta del servidor NULA");
                                    }
                                } catch (JSONException e) {
                                    Log.e("Servicio C. Form", e.toString());
                                }

                            }

                        } else {
                            Log.i("Servicio C. Form", "Error ***" + responseCode);
                        }
                    } catch (Exception e) {
                        // Any connection or I/O failure lands here, leaving respuesta null so the
                        // cliente is stored as pending.
                        Log.i("Servicio C. Form", String.valueOf(e.getMessage()));
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }

                    // *****************************
                    //  Notificaciones
                    // *****************************

                    // *** El cliente se puede enviar
                    String text = String.format("%s | Enviado", clienteFromFormulario.fecha);
                    try {
                        // On acceptance, the pending and report entries for this cliente are
                        // removed and a green notification is shown. For example, nro "123" gives
                        // the title "Cliente | 123"; with no nro the title is just "Cliente".
                        if (respuesta != null && respuesta.equals("1")) {

                            // Elimina de pendientes al cliente con la misma fecha (si estaba pendiente se convierte en enviado)
                            mydb.deletePending(fecha, "", "clientefromjson", "", true);
                            mydb.deleteReporte("clientefromjson", "", clienteFromFormulario.getUsuario().getIdentificador(), clienteFromFormulario.getEmpresa());

                            String title2 = nroEntidad.equals("") ? "Cliente" : "Cliente | " + nroEntidad;
                            HelperApp.showNotification(context, title2, text, idNoti,
                                    R.color.noti_verde, false, fecha, "clientefromjson", modeTemp, "", -1, "", "", "", null, null);
                            isTransacionComplete = true;
                        }
                        // ** El servidor rechazó el cliente
                        else if (respuesta != null && (respuesta.equals("2") || respuesta.equals("5"))) {

                            // res 5 removes the pending entry only when the original mode is
                            // Enviar or Editar and shows no notification, while res 2 shows the
                            // red one.
                            if (respuesta.equals("5") && (mode.equals("Enviar") || mode.equals("Editar"))) {
                                mydb.deletePending(fecha, "", "clientefromjson", "", true);
                            }

                            // The server's mje is used when present; the fixed text applies only
                            // when the server sends none.
                            msj = jObj.has("mje") ? jObj.getString("mje") : "El cliente no será enviado. Deberá Sincronizar y gestionar nuevamente el cliente.";
                            if (respuesta.equals("2")) {
                                HelperApp.showNotification(context, "Se ha producido un error crítico", msj, idNoti,
                                        R.color.noti_rojo, false, fecha, "clientefromjson", modeTemp, "", -1, "", "", "", null, null);
                            }

                        }
                        // ** Sin respuesta válida del servidor, el cliente queda pendiente de reenvío
                        else {
                            // With no usable reply, the JSON without permisos is stored as pending
                            // under fecha with modeTemp, so an Editar cliente is stored as Enviar,
                            // and isTransacionComplete is still set true.
                            mydb.insertPending(fecha, json, "clientefromjson", clienteFromFormulario.fecha, modeTemp);
                            HelperApp.showNotification(context, "Cliente", String.format("%s | Pendiente", clienteFromFormulario.fecha), idNoti,
                                    R.color.noti_amarillo, false, fecha, "clientefromjson", modeTemp, "", -1, "", "", "", null, null);
                            isTransacionComplete = true;
                        }
                    } catch (Exception e) {
                        // Failures while updating the database or showing a notification are
                        // logged, and the broadcasts below still go out.
                        Log.i("Servicio C. Form", e.getMessage());
                    }

                } catch (Exception e) {
                    Log.i("Servicio C. Form", String.valueOf(e.getMessage()));
                }

                // *****************************
                //  Dispara el broadcast
                // *****************************


                // Notifica el resultado del envío del cliente
                Intent actualizarIntent = new Intent("cliente form");
                actualizarIntent.putExtra("msj", msj);
                // res is "0" when the server gave none; preview is true only after res 1 or the
                // pending branch.
                actualizarIntent.putExtra("res", respuesta == null ? "0" : respuesta);
                actualizarIntent.putExtra("nro", nroEntidad);
                actualizarIntent.putExtra("codigo", codigo);
                actualizarIntent.putExtra("preview", isTransacionComplete);

                // Actualiza el reporte en actividades
                Intent actualizarIntent2 = new Intent("Actualizar Mis Actividades");
                actualizarIntent2.putExtra("msj", msj);
                actualizarIntent2.putExtra("res", respuesta == null ? "0" : respuesta);
                actualizarIntent2.putExtra("nro", nroEntidad);
                actualizarIntent2.putExtra("codigo", codigo);
                actualizarIntent2.putExtra("preview", isTransacionComplete);

                // Both broadcasts go out in this order through LocalBroadcastManager, so they
                // reach only receivers within the app process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(actualizarIntent);
                LocalBroadcastManager.getInstance(context).sendBroadcast(actualizarIntent2);

                Log.d("Servicio C. Form", "Fin");
                // stopSelf(startId) has no effect once a newer start request has arrived, so a
                // later send keeps the service alive.
                stopSelf(startId);
            }
        });
        thread.start();

        // Stops from the thread once its work is done.
        return START_NOT_STICKY;
    }
}
