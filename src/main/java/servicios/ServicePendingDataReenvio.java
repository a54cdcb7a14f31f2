/*
 * Acts on a notification action for a pending item. When the start intent has accion set to true,
 * onStartCommand gathers the item's extras and any inline reply text, loads the saved user into
 * the user field, starts PendingResendTask with nine positional strings and cancels the
 * notification. The task scans the pending table for rows with the given date, type and mode
 * Enviar. For each one it either starts the sending service for that type or rewrites the row with
 * reenvio 0 so it stays queued. When the scan ends, onPostExecute broadcasts a refresh locally and
 * stops the service.
 */
package servicios;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import config.CommonUtils;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ServicePendingDataReenvio extends Service {

    /**
     * Set on the main thread before the task starts and read by its background thread; a row is
     * sent only when this is non-null and its identificador equals that of the row's owner.
     */
    public UsuarioModel user;

    public ServicePendingDataReenvio() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restarted service can get a null intent; a null intent, missing extras or accion not
        // set to true all lead to stopSelf below.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && extras.getBoolean("accion",false)) {
            // Recibe la clave de respuesta a una keyreply X (si existe)
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // Stays empty when the intent has no RemoteInput results; it is passed on to the task
            // as params[8].
            String keyreply = "";
            if (remoteInput != null) {
                keyreply = remoteInput.getCharSequence("KEY_TEXT_REPLY").toString();

                if (extras.getString("serverResponse")!=null && extras.getString("serverResponse").equals("6")) {
                    // Valida si la clave es igual a la que se genero
                    boolean iguales = keyreply.equals(extras.getString("pass"));
                }
            }

            boolean reenviar = extras.getBoolean("reenviar", false);
            String date = extras.getString("date");
            String templ = extras.getString("tipo");
            String mode = extras.getString("modo");
            String enabled = extras.getString("enabled");
            String idinterno = extras.getString("idinterno");
            String serverRes = extras.getString("serverResponse");
            String passkey = extras.getString("pass");

            user = new HelperApp<>(getApplicationContext()).getSavedUser();
            // The task relies on this order: 0 date, 1 tipo, 2 the literal mode Enviar, 3 enabled,
            // 4 reenviar as "1" or "0", 5 idinterno, 6 serverResponse, 7 pass, 8 reply text. The
            // modo extra is not passed, so only rows stored with mode Enviar can match.
            new PendingResendTask().execute(date, templ, "Enviar", enabled, reenviar ? "1" : "0", idinterno, serverRes, passkey, keyreply);

            int idNoti = extras.getInt("notificacion", 0);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(idNoti);
        } else {
            stopSelf();
        }

        // On current API levels the base implementation returns START_STICKY, so a restart may
        // deliver a null intent, which the check at the top sends to stopSelf.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One task runs per accepted start; doInBackground reads and writes the database off the main
     * thread, and onPostExecute runs on the main thread once it returns.
     */
    public final class PendingResendTask extends AsyncTask<String, Integer, Void> {


        @Override
        public Void doInBackground(String... params) {
            ArrayList<String> responseList = new ArrayList<>();

            AppDatabase mydb = AppDatabase.getInstance(getBaseContext());
            for (PendingModel pending : PendingModel.fromCursor(mydb.getTableRows("pending"))) {

                // Rows whose date, type or mode differ from params 0, 1 and 2 are left untouched.
                if(pending.date.equals(params[0])&&pending.type.equals(params[1])&&pending.mode.equals(params[2])) {

                    try {
                        String tipo = pending.type;
                        String data = pending.data;
                        // The match above already requires mode Enviar, so this is always Enviar
                        // here; it becomes the mode the started service receives.
                        String mode = pending.mode.equals("Enviar") ? "Enviar" : pending.mode;

                        if (tipo != null) {
                            switch (tipo) {
                                case "tarea":
                                    TareasModel tarea = new Gson().fromJson(data, TareasModel.class);

                                    if (user != null && user.getIdentificador().equals(tarea.usuariomodel.getIdentificador())) {

                                        Intent intent = new Intent(getBaseContext(), ServiceSendTarea.class);
                                        // The tarea is handed over through the static
                                        // CommonUtils.sharedValue, not as an extra; the intent
                                        // carries only mode, onlyone 2, company code, user
                                        // identificador and reenvio 0.
                                        CommonUtils.sharedValue = tarea;
                                        intent.putExtra("mode", mode);
                                        intent.putExtra("onlyone", 2);
                                        intent.putExtra("codempresa", user.getPermisos().codigoempresa);
                                        intent.putExtra("usuarioidentificador", user.getIdentificador());
                                        intent.putExtra("reenvio", 0);
                                        getBaseContext().startService(intent);

                                        try {
                                            // This runs on the task's background thread, so each
                                            // started send is followed by a one-second pause
                                            // before the next matching row is processed; an
                                            // interrupt just ends the pause early.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;

                                case "PED_SERVER":
                                case "PED":
                                    PedidoModel pedido = new Gson().fromJson(data, PedidoModel.class);

                                    // Si se produjo el error de passkey mantiene la misma
                                    if ("6".equals(params[6]) && params[8].equals(params[7])) {
                                        // params[6] is serverResponse, params[7] the generated
                                        // pass and params[8] the reply text, so the pass is reused
                                        // only after response 6 and a reply equal to it.
                                        pedido.setPasstockpedfc(params[7]);
                                    }

                                    // With params[4] set to "1", the pedido is sent at once if the
                                    // saved user owns it; with "0", the else branch rewrites the
                                    // stored row with no owner check.
                                    if (params[4].equals("1")) {

                                        if (user != null && user.getIdentificador().equals(pedido.usuario.getIdentificador())) {
                                            Intent intent = new Intent(getBaseContext(), ServiceSendOrder.class);
                                            intent.putExtra("pedido", pedido);
                                            intent.putExtra("mode", mode);
                                            intent.putExtra("id", pedido.nroPedido);
                                            intent.putExtra("from", 1);
                                            intent.putExtra("onlyone", 2);

                                            getBaseContext().startService(intent);

                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        pedido.setReenvio(0);
                                        String pedidoString = new Gson().toJson(pedido);

                                        // Removes the row by idinterno, tipo and enabled, then
                                        // inserts the updated JSON under idinterno, tipo and date
                                        // with mode Enviar; deleting first keeps the fresh row out
                                        // of reach of that delete.
                                        mydb.deletePending(params[5], "", params[1], params[3], true);
                                        AppDatabase.insertPending(params[5], pedidoString, params[1], params[0], "Enviar");
                                    }

                                    break;

                                case "REC":
                                    ReciboModel recibo = new Gson().fromJson(data, ReciboModel.class);

                                    if (user != null && user.getIdentificador().equals(recibo.usuario.getIdentificador())) {
                                        // The raw recibo JSON also goes into the static
                                        // CommonUtils.sharedTitle before ServiceSendRecibo starts,
                                        // while the parsed recibo travels as the recibo extra.
                                        CommonUtils.sharedTitle = data;

                                        Intent intent = new Intent(getBaseContext(), ServiceSendRecibo.class);
                                        intent.putExtra("recibo", recibo);
                                        intent.putExtra("mode", mode);
                                        intent.putExtra("id", recibo.nroRecibo);
                                        intent.putExtra("from", 1);
                                        intent.putExtra("onlyone", 2);
                                        getBaseContext().startService(intent);

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;

                                case "PRE":
                                    PresupuestoModel presupuesto = new Gson().fromJson(data, PresupuestoModel.class);

                                    // Same split as for pedidos, but when sending, only the
                                    // presupuesto number is put in the intent, not the object.
                                    if (params[4].equals("1")) {
                                        if (user != null && user.getIdentificador().equals(presupuesto.usuario.getIdentificador())) {

                                            Intent intent = new Intent(getBaseContext(), ServiceSendPresupuesto.class);
                                            intent.putExtra("mode", mode);
                                            intent.putExtra("id", presupuesto.nroPresupuesto);
                                            intent.putExtra("from", 1);
                                            intent.putExtra("onlyone", 2);
                                            getBaseContext().startService(intent);

                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // Marca el presupuesto para reenvio

                                        presupuesto.setReenvio(0);
                                        String presupuestoString = new Gson().toJson(presupuesto);

                                        mydb.deletePending(params[5], "", params[1], params[3], true);
                                        AppDatabase.insertPending(params[5], presupuestoString, params[1], params[0], "Enviar");
                                    }

                                    break;

                            }
                        }
                    } catch (Exception e) {
                        // A failure on one row, such as unparseable JSON or a missing usuario, is
                        // logged and the loop goes on with the next row.
                        Log.e("Pending", "Error al reintentar reenviar los pendientes");
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.d("SERVICE - PENDING", "FirstService Pending Finished");

            // Actualiza el reporte en actividades
            Intent actualizarIntent = new Intent("Actualizar Mis Actividades");
            // Every extra is an empty string, so receivers get a refresh signal with no result
            // attached.
            actualizarIntent.putExtra("msj", "");
            actualizarIntent.putExtra("res", "");
            actualizarIntent.putExtra("idinterno", "");
            actualizarIntent.putExtra("tipo", "");
            actualizarIntent.putExtra("enabled", "");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actualizarIntent);

            // stopSelf() without a start id stops the service regardless of any later start
            // requests.
            stopSelf();
        }
    }
}
