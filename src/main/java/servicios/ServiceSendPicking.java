/*
 * Sends one picking record to the server on a background thread, then turns the server's reply
 * into changes to the pending queue, a notification and local broadcasts. Each start reads the
 * record, mode and user from the intent extras and builds a form body for insert, edit or delete.
 * It encodes that body with HelperApp.encodeParams and POSTs it to a domain read from the app
 * master table. The reply's res code decides whether the pending entry is removed, removed with an
 * error notice, or queued again with a pending notice. Screens learn the outcome from a "picking
 * pendientes" broadcast and, unless disabled, an "Actualizar Mis Actividades" broadcast.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import config.CommonUtils;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import modelos.PickingModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ServiceSendPicking extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        final Intent serviceIntent = intent;
        final int serviceStartId = startId;

        // Each start gets its own thread, so several sends can run at once, each stopping the
        // service with its own start id.
        new Thread(new Runnable() {
            public void run() {

                // Defaults to -1 when the intent or the extra is absent; the value is only passed
                // on to the pending notification.
                int onlyOne = serviceIntent != null && serviceIntent.hasExtra("onlyone") ? serviceIntent.getIntExtra("onlyone", -1) : -1;
                // True when the extra is absent, otherwise the extra's value: no extra gives true,
                // an extra of false gives false.
                boolean updateActividades = !(serviceIntent != null && serviceIntent.hasExtra("update actividades")) || serviceIntent.getBooleanExtra("update actividades", false);

                PickingModel model = serviceIntent.getParcelableExtra("picking");

                String mode  = serviceIntent.getStringExtra("mode");
                String userIdentificador = serviceIntent.getStringExtra("usuario");

                Context context = getApplicationContext();
                int appGroup = serviceIntent.getIntExtra("from", 0);

                Log.d("Servicio C. Form", "Inicio...");

                // Used only as a carrier of extras; they are copied into the real broadcast built
                // after the reply is handled.
                Intent broadcastIntent = new Intent("picking pendientes");


                // The web id is the key used for every pending-queue delete and insert and is
                // attached to the notifications.
                String clave = model.getIdWeb();
                String fecha = model.getFecha();
                // Seconds since the epoch, reduced modulo Integer.MAX_VALUE, so the cast yields a
                // non-negative int used as the notification id.
                int notificationId = (int) ((new Date().getTime()/1000) % Integer.MAX_VALUE);

                /*Obtengo la BD*/
                AppDatabase db = AppDatabase.getInstance(context);

                String authorization = HelperApp.getAuthorization(context);

                String entityBody = "";
                String urlServer = "";

                // A mode other than the three cases leaves both urlServer and entityBody as empty
                // strings.
                switch (mode) {

                    case "Enviar":

                        urlServer = "/apph/picking/insertar";

                        String param = "&json=";
                        String sharedTitle = CommonUtils.sharedTitle;

                        // Insert body: values are joined as they are, and json carries
                        // CommonUtils.sharedTitle, which the caller must set before starting the
                        // service; pendiente carries the "from" group.
                        entityBody = "authorization="+authorization +"&mac="+HelperApp.getMacAddress()+
                                "&idusuario="+userIdentificador +
                                "&pendiente="+appGroup +
                                "&empresainterna="+model.getEmpresaInterna() +
                                "&nota="+model.getNumero() +
                                "&preparacio="+model.getPreparacio() +
                                param+sharedTitle;
                        break;

                    case "Editar":

                        /*ARMO LA CADENA DE DATOS A ENVIAR*/
                        urlServer = "/apph/picking/editar";

                        param = "&json=";
                        sharedTitle = CommonUtils.sharedTitle;

                        // Edit body differs from insert by sending the record's id and leaving out
                        // pendiente.
                        entityBody = "authorization="+authorization +"&mac="+HelperApp.getMacAddress()+
                                "&id="+model.getId() +
                                "&idusuario="+userIdentificador +
                                "&empresainterna="+model.getEmpresaInterna() +
                                "&nota="+model.getNumero() +
                                "&preparacio="+model.getPreparacio()+
                                param+sharedTitle;
                        break;

                    case "Borrar":

                        /*ARMO LA CADENA DE DATOS A ENVIAR*/
                        urlServer = "/apph/picking/borrar";

                        // Delete body sends identifiers only, with no json payload.
                        entityBody = "authorization="+authorization +"&mac="+HelperApp.getMacAddress()+
                                "&id="+model.getId() +
                                "&idusuario="+userIdentificador +
                                "&empresainterna="+model.getEmpresaInterna() +
                                "&nota="+model.getNumero() +
                                "&preparacio="+model.getPreparacio();

                        break;

                }

                /*Cifro el string para luego enviarlo encriptado*/
                String encodedBody = HelperApp.encodeParams(context, entityBody) ;

                InputStreamReader isr = null;
                BufferedReader br = null;
                HttpURLConnection urlConnection = null;
                String line = null;
                StringBuilder result = null;
                String answer = null;

                // Starts as an empty object so the later json.has checks simply return false when
                // no reply was parsed.
                JSONObject json = new JSONObject();

                // res stays null when the request fails, the reply is blank or it lacks "res", and
                // the outcome handling then takes the pending branch.
                String res = null;
                String msj = "";
                String numero = "";
                String codigo = "";

                try{

                    /* Tomo el dominio para la url correspondiente */
                    String dominio = "";

                    // The server domain is column 3 of the first "SERVER" row in the app master
                    // table; with no row it is empty.
                    try {
                        AppDatabase appDatabase = AppDatabase.getInstance(context);
                        Cursor origenServer = appDatabase.getAppMaster("SERVER");
                        if (origenServer!=null && origenServer.getCount()>0) {
                            origenServer.moveToFirst();
                            dominio = origenServer.getString(3);
                        } else {
                            dominio = "";
                        }
                        if (origenServer != null) origenServer.close();
                    }catch (Exception e){
                        e.printStackTrace();
                        // A failed lookup sets the domain to this literal, and the URL below is
                        // built from it.
                        dominio = "ocupado";
                    }

                    // Plain concatenation with no separator added, so the path's leading slash
                    // joins domain and path.
                    String dominioServer = String.format("%s%s", dominio, urlServer);

                    URL url = HelperApp.createUrl(dominioServer);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);
                    urlConnection.setReadTimeout(AppConstants.CONNECTION_TIMEOUT);

                    // The encoded body is written before the response code is asked for; the
                    // writer uses the platform default charset.
                    OutputStreamWriter osr = new OutputStreamWriter(urlConnection.getOutputStream());
                    osr.write(encodedBody);
                    osr.flush();
                    osr.close();

                    // 999 stays when getResponseCode throws, so the request falls into the non-OK
                    // branch and res stays null.
                    int responseCode = 999;
                    try{
                        responseCode = urlConnection.getResponseCode();
                    }catch (Exception e){
                    }

                    if(responseCode == HttpURLConnection.HTTP_OK){

                        isr = new InputStreamReader(urlConnection.getInputStream());
                        br = new BufferedReader(isr);
                        result = new StringBuilder();

                        // Lines are joined back with "\n" before parsing.
                        while ((line = br.readLine()) != null) {
                            result.append(line+"\n");
                        }

                        answer = result.toString();
                        isr.close(); br.close();

                        if (answer == null || answer.trim().length() <= 0) {
                            Log.i("Servicio C. Form", "Respuesta del servidor NULA");
                        }

                        else{
                            json = new JSONObject(answer);

                            // getString throws when "res" is missing; the JSONException catch
                            // below then leaves res null.
                            res = json.getString("res");

                            broadcastIntent.putExtra("res", res);

                            if (json.has("mje")) {
                                msj = json.getString("mje");
                            }

                            // codigo and nro are read only for inserts; an insert reply without
                            // codigo yields "0", while other modes keep "".
                            if (mode.equals("Enviar")) {

                                if (json.has("codigo")) {
                                    codigo = json.getString("codigo");
                                } else {
                                    codigo = "0";
                                }

                                if (json.has("nro")) {
                                    numero = json.getString("nro");
                                }
                            }
                        }

                    }else{
                        Log.i("Servicio C. Form", "Error ***"+responseCode);
                    }

                }catch(JSONException e){
                    Log.e("Servicio C. Form", e.toString());
                }catch(Exception e){
                    Log.i("Servicio C. Form", String.valueOf(e.getMessage()));
                }finally{
                    // Closing again after the success path is harmless, and this close also covers
                    // readers left open by an exception.
                    if (br != null) {
                        try { br.close(); } catch (Exception e) { }
                    }
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // Second phase: act on the res code even when the request failed, since a null res
                // is also handled here.
                try {

                    String ok_titulo = model.getFecha()+" | Enviado";
                    // Only the error branch for codes 2 and 5 clears this; it is sent as the
                    // broadcast's preview flag.
                    boolean preview = true;

                    // res "1" is success: the pending entry and this user's picking report rows
                    // for the record's company are removed, and a green notification is shown,
                    // titled "Picking | <nro>" when the server returned a number.
                    if (res!=null && res.equals("1")) { //Si se envio con exito

                        /*ELIMINO DE PENDIENTES*/
                        db.deletePending(model.getIdWeb(),"","picking","",true);

                        /*ELIMINAR DE REPORTE*/
                        db.deleteReporte("picking","", userIdentificador, model.getEmpresa());

                        String noti_titulo = "Picking";

                        if (!numero.equals(""))
                            noti_titulo += " | "+numero;

                        HelperApp.showNotification(context, noti_titulo, ok_titulo, notificationId, R.color.noti_verde, false, clave, "picking", mode, "", -1, "", "", "", null, null);
                    }

                    else{

                        // Codes 2 and 5 drop the pending entry for insert and edit, so the record
                        // is not retried; a delete keeps its entry.
                        if (res!=null && (res.equals("2") || res.equals("5") )) {//Si ocurrio un error (2 o 5)

                            if (mode.equals("Enviar") || mode.equals("Editar")) {
                                db.deletePending(clave, "", "picking", "", true);
                            }

                            preview = false;
                            // Default text, replaced by the server's mje when present.
                            msj = "El picking no será enviado. Deberá Sincronizar y gestionar nuevamente.";

                            if (json.has("mje")) {
                                msj = json.getString("mje");
                            }

                            // Only code 2 shows the red notification; code 5 ends silently apart
                            // from the broadcasts.
                            if (res.equals("2")) {
                                /*Muestro noti de error*/
                                String err_titulo = "Se ha producido un error crítico";
                                HelperApp.showNotification(context, err_titulo, msj, notificationId, R.color.noti_rojo, false, clave, "picking", mode, "", -1, "", "", "", null, null);
                            }

                        } else {

                            // Every other outcome, including no reply at all, keeps the record
                            // pending and titles the notice "<fecha> | Pendiente".
                            String prev = String.format("%s | Pendiente", fecha);

                            // Codes 9, 4 and 6 are verification errors; the server's mje, when
                            // present, becomes both the notice text and msj.
                            if (res!=null && (res.equals("9") || res.equals("4") || res.equals("6")) ) {//Si devolvio un error de verificacion

                                broadcastIntent.putExtra("preview", false);
                                if (json.has("mje")) {
                                    prev = json.getString("mje");
                                    broadcastIntent.putExtra("msj", prev);
                                    msj = prev;
                                }
                            }

                            // Codes 4 and 6 re-queue the whole record, serialized with Gson, under
                            // mode "Enviar" whatever the current mode was, and flag "reenviar" for
                            // the screen.
                            if ("4".equals(res) || "6".equals(res)) {

                                broadcastIntent.putExtra("reenviar", "1");
                                Gson gson = new Gson();
                                String json_picking = gson.toJson(model);

                                db.deletePending(clave, "", "picking", "1", true);/*Marco que requiere verificacion*/
                                AppDatabase.insertPending(clave, json_picking, "picking", "", "Enviar");

                            } else {
                                // Other codes replace the entry with one that has an empty payload
                                // under the current mode; a delete leaves the queue as it is.
                                if (!mode.equals("Borrar")) {
                                    db.deletePending(clave, "", "picking", "1", true);/*Marco que requiere verificacion*/
                                    AppDatabase.insertPending(clave, "", "picking", "", mode);
                                }
                            }

                            String pass = "";
                            // A "pass" value in the reply is forwarded both in the broadcast and
                            // to the notification.
                            if (json.has("pass")) {
                                pass = json.getString("pass");
                                broadcastIntent.putExtra("pass", pass);
                            }

                            /*Mostrar Notificación*/
                            UsuarioModel usuario = new HelperApp(context).getSavedUser();
                            // Yellow notification; the boolean is true only for codes 4 and 6, and
                            // the call also gets onlyOne, the key, pass, res, the saved user and
                            // the record.
                            HelperApp.showNotification(context, "Picking", prev, notificationId, R.color.noti_amarillo, ("4".equals(res) || "6".equals(res)), fecha, "picking", mode, "1", onlyOne, clave, pass, res, usuario, model);

                            /*Datos del pendiente para la activity*/
                            broadcastIntent.putExtra("share", false);
                            // These extras identify the pending entry for the activity that
                            // receives the broadcast.
                            broadcastIntent.putExtra("idinterno", clave);
                            broadcastIntent.putExtra("tipo", "picking");
                            broadcastIntent.putExtra("enabled", "1");
                        }
                    }


                    /*Definir BroadCast para actualizar activities*/
                    Intent updateView = new Intent("picking pendientes");
                    // Extras gathered above are copied first, so the puts that follow replace any
                    // copied key with the same name, such as res, which becomes "0" when null.
                    updateView.putExtras(broadcastIntent);
                    updateView.putExtra("msj", msj);
                    updateView.putExtra("res", res == null ? "0" : res);
                    updateView.putExtra("nro", numero);
                    updateView.putExtra("codigo", codigo);
                    updateView.putExtra("preview", preview);

                    // Carries the same summary fields but none of the pending-entry extras.
                    Intent updateActividadesIntent = new Intent("Actualizar Mis Actividades");
                    updateActividadesIntent.putExtra("msj", msj);
                    updateActividadesIntent.putExtra("res", res == null ? "0" : res);
                    updateActividadesIntent.putExtra("nro", numero);
                    updateActividadesIntent.putExtra("codigo", codigo);
                    updateActividadesIntent.putExtra("preview", preview);

                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                    broadcaster.sendBroadcast(updateView);
                    // Skipped when the caller passed "update actividades" as false.
                    if (updateActividades) broadcaster.sendBroadcast(updateActividadesIntent);


                } catch (Exception ex) {
                    // Any failure in the database, notification or broadcast steps is logged and
                    // skips whatever steps remain.
                    Log.i("Servicio C. Form", String.valueOf(ex.getMessage()));
                }

                Log.d("Servicio C. Form", "Fin");
                // stopSelf with this start id stops the service only if no later start has
                // arrived, so other sends still running keep it alive.
                ServiceSendPicking.this.stopSelf(serviceStartId);
            }
        }).start();


        // The worker thread above stops the service once it finishes. Not restarted if killed: the
        // json it posts is CommonUtils.sharedTitle, which a new process does not hold.

        return START_NOT_STICKY;
    }
}
