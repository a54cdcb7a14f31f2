/*
 * Sends locally stored records that have not reached the server yet, running as a JobScheduler job
 * that queues its own next run. onStartJob works only once the "PrimerLogin" preferences hold at
 * least one entry. It then loads the saved user into currentUser and reads the job extras to
 * choose a path. With "actividades" it runs SendActivitiesTask over the in-memory
 * MisActividades.sharedList; otherwise it runs SendPendingDataTask over the rows of the "pending"
 * database table; a nonzero "inicio" skips sending and only schedules a retry. Both tasks hand
 * each record that passes its type's user and state checks to a send service or HelperApp method,
 * with a one-second pause between sends, and both end in scheduleRetry.
 */
package servicios;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.gartevik.glisergo.MisActividades;

import config.CommonUtils;

import helper.HelperApp;
import helper.AppConstants;
import helper.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.ExpenseModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PermisoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JobService whose work runs on AsyncTasks started from onStartJob; the instance fields below are
 * written there and read from those tasks' background threads.
 */
public class ServicePendingData extends JobService {

    /**
     * Saved user loaded at each job start; every user-ownership check compares against it, so
     * while it is null only records without such a check are counted or sent.
     */
    public UsuarioModel currentUser;
    /**
     * Value forwarded to most send services and HelperApp calls as the "from" source; it starts at
     * 2 and is replaced by the "frompendiente" job extra when present.
     */
    public int pendingSource;

    /**
     * Counts the entries in sharedList that SendActivitiesTask sends, under its state and user
     * checks. An empty list returns 0. An entry whose check throws, for example a null state, is
     * logged and not counted.
     */
    public int countPendingToSend(List<Object> sharedList) {
        // Stays 0 for an empty list; SendActivitiesTask compares its own running count against
        // this total to flag the last item it sends.
        int cantidadenviar = 0;

        // Each instanceof branch mirrors one in SendActivitiesTask.doInBackground, so a change to
        // a send condition there must be copied here. Example: a list holding a ReciboModel with
        // enable "3", a PedidoModel with enable "1" and a DevolucionesModel of the current user
        // returns 2.
        for (Object model : sharedList) {
            try {
                if (model instanceof ReciboModel) {
                    ReciboModel currentReciboModel = (ReciboModel) model;
                    if (currentReciboModel.getEnable().equals("3")) {
                        cantidadenviar++;
                    }
                } else if (model instanceof PresupuestoModel) {
                    PresupuestoModel currentPresupuestoModel = (PresupuestoModel) model;
                    if (currentPresupuestoModel.getEnable().equals("3")) {
                        cantidadenviar++;
                    }
                } else if (model instanceof PedidoModel) {
                    PedidoModel currentPedidoModel = (PedidoModel) model;
                    if (currentPedidoModel.getEnable().equals("3")) {
                        cantidadenviar++;
                    }
                } else if (model instanceof ExpenseModel) {
                    ExpenseModel currentGastoModel = (ExpenseModel) model;
                    if (currentGastoModel.getEnable().equals("3")) {
                        cantidadenviar++;
                    }
                } else if (model instanceof TareasModel) {
                    TareasModel currentTareasModel = (TareasModel) model;
                    // Tasks need both send state "3" and ownership by currentUser; a task whose
                    // usuariomodel is null throws here and falls to the catch below, uncounted.
                    if (currentTareasModel.getEstadoEnvio().equals("3") && currentUser != null && currentUser.getIdUsuario().equals(currentTareasModel.usuariomodel.getIdUsuario())) {
                        cantidadenviar++;
                    }
                } else if (model instanceof MotivoNoCompraModel) {
                    MotivoNoCompraModel currentMotivoModel = (MotivoNoCompraModel) model;
                    if (currentMotivoModel.getEstado().equals("3") && currentUser != null && currentUser.getIdUsuario().equals(currentMotivoModel.usuariomodel.getIdUsuario())) {
                        cantidadenviar++;
                    }
                } else if (model instanceof DevolucionesModel) {
                    DevolucionesModel currentDevolucionModel = (DevolucionesModel) model;
                    // Devoluciones are counted by ownership alone, with no state check, so every
                    // one of the current user's devoluciones in the list counts.
                    if (currentUser != null && currentUser.getIdUsuario().equals(currentDevolucionModel.getUsuarioModel().getIdUsuario())) {
                        cantidadenviar++;
                    }
                } else if (model instanceof EncuestaModel) {
                    EncuestaModel currentEncuestaModel = (EncuestaModel) model;
                    // Surveys use a sent flag instead of a state: any value other than "1" counts,
                    // while a null enviada throws and the entry is skipped.
                    if (currentUser != null && currentUser.getIdUsuario().equals(currentEncuestaModel.usuariomodel.getIdUsuario()) && !currentEncuestaModel.enviada.equals("1")) {
                        cantidadenviar++;
                    }
                } else if (model instanceof ComodatoModel) {
                    ComodatoModel currentComodatoModel = (ComodatoModel) model;
                    // A comodato counts with an empty state or state "3", and only when it belongs
                    // to currentUser.
                    if ((currentComodatoModel.getEstado().equals("") || currentComodatoModel.getEstado().equals("3")) && currentUser != null && currentUser.getIdUsuario().equals(currentComodatoModel.getUsuario().getIdUsuario())) {
                        cantidadenviar++;
                    }
                } else if (model instanceof ClienteJsonFormModel) {
                    // Client forms, delivery notes and remisiones have no state check.
                    if (currentUser != null && currentUser.getIdUsuario().equals(((ClienteJsonFormModel) model).getUsuario().getIdUsuario())) {
                        cantidadenviar++;
                    }
                } else if (model instanceof RemitoEntregaModel) {
                    if (currentUser != null && currentUser.getIdUsuario().equals(((RemitoEntregaModel) model).getUsuarioModel().getIdUsuario())) {
                        cantidadenviar++;
                    }
                } else if (model instanceof RemisionesModel) {
                    RemisionesModel currentRemisionModel = (RemisionesModel) model;
                    if (currentUser != null && currentUser.getIdUsuario().equals(currentRemisionModel.getUsuarioModel().getIdUsuario())) {
                        cantidadenviar++;
                    }
                }

            } catch (Exception e) {
                // The catch sits inside the loop, so one failing entry only drops itself from the
                // total and the remaining entries are still checked.
                Log.e("PendindActividades", "Error al calcular cantidadenviar");
                e.printStackTrace();
            }
        }
        return cantidadenviar;
    }

    /**
     * Blocks the calling thread for one second; it is called only from the tasks' doInBackground,
     * so it spaces the send starts apart without blocking the main thread.
     */
    public static void pauseBriefly() {
        try {
            // An interrupt ends the pause early; the trace is printed and the caller goes on with
            // its next send.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether to send now or only reschedule, then returns at once while the chosen task
     * runs in the background.
     */
    @Override
    public final boolean onStartJob(JobParameters params) {
        Log.d("SERVICE - PENDING", "FirstService Pending started");

        // Any entry in "PrimerLogin" lets the job proceed; with none, nothing is sent and no retry
        // is scheduled, so the job does not run again until something else schedules it.
        SharedPreferences pref = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
        Map<String, ?> PrimeraEntrada = pref.getAll();
        if (PrimeraEntrada.size() > 0) {

            // currentUser is refreshed on each job start, so a change of logged-in user is seen by
            // the next run.
            HelperApp helper = new HelperApp(getApplicationContext());
            currentUser = helper.getSavedUser();
            // Default for when the extras cannot be read; a readable bundle without
            // "frompendiente" also leaves it at 2.
            pendingSource = 2;
            boolean isFromPendingActivitiesPage = false;
            boolean isAutoSend = false;
            // -1 survives only if reading the extras fails before "onlyone";
            // PersistableBundle.getInt returns 0 for a missing key, so a bundle without "onlyone"
            // yields 0.
            int onlyOne = -1;

            // The four reads run in order, so an exception keeps the defaults for the read that
            // failed and for every later one. The flags set earlier keep what was read.
            try {
                pendingSource = params.getExtras().getInt("frompendiente", 2);
                // Only the key's presence matters; its value is never read.
                isFromPendingActivitiesPage = params.getExtras().containsKey("actividades");
                onlyOne = params.getExtras().getInt("onlyone");
                // Missing "inicio" reads as 0 and means send now. Example: a job from
                // scheduleRetry carries only "frompendiente", so isAutoSend is true and
                // isFromPendingActivitiesPage is false.
                isAutoSend = params.getExtras().getInt("inicio", 0) == 0;
            } catch (Exception e) {
                // Failing to read the extras still sends; the data path then follows whatever
                // isFromPendingActivitiesPage held before the failure.
                isAutoSend = true;
                Log.e("SERVICE - PENDING", "Error al obtener parametros");
            }

            if (isAutoSend) {
                if (isFromPendingActivitiesPage) {
                    // onlyOne becomes params[0] in SendActivitiesTask and is forwarded to each
                    // send service as "onlyone".
                    new SendActivitiesTask().execute(onlyOne);
                } else {
                    new SendPendingDataTask().execute();
                }
            } else {
                // A nonzero "inicio" skips this run's sending and only queues the next automatic
                // run.
                scheduleRetry();
            }
        }

        // Returning false tells JobScheduler that no work remains for this job, so jobFinished is
        // never called; the task started above keeps running and ends by calling scheduleRetry
        // itself.
        return false;
    }

    /**
     * Called by the system if it stops the job while it is still counted as running.
     */
    @Override
    public final boolean onStopJob(JobParameters params) {
        Log.e("SERVICE - PENDING", "onStopJob");
        // Returning true asks JobScheduler to reschedule this job under its backoff criteria.
        return true;
    }

    /**
     * Queues the next run of this service; both tasks call it from onPostExecute, and onStartJob
     * calls it when sending is skipped.
     */
    public final void scheduleRetry(){
        // On API level 23 nothing is scheduled, so there the retry cycle ends after the current
        // run.
        if (Build.VERSION.SDK_INT != 23) {
            PersistableBundle bundle=new PersistableBundle();
            bundle.putInt("frompendiente", 2);
            // The job needs any network connection, waits at least PENDING_INTERVAL_MINUTES, and
            // is persisted across device restarts; its exponential backoff starts at 5000 ms when
            // a reschedule is requested.
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(this, ServicePendingData.class);
            // Scheduling with the fixed id AppConstants.PENDING_JOB_ID replaces any pending job with the
            // same id, so repeated calls leave only one queued retry. The next run gets only
            // "frompendiente" = 2, with no "inicio" and no "actividades", so onStartJob treats it
            // as an automatic send through SendPendingDataTask.
            scheduler.schedule(new JobInfo.Builder(AppConstants.PENDING_JOB_ID, serviceName)
                    .setExtras(bundle)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(TimeUnit.MINUTES.toMillis(AppConstants.PENDING_INTERVAL_MINUTES))
                    .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .setPersisted(true)
                    .build());
        }
    }

    /**
     * Sends the items shown on the activities screen, taken from MisActividades.sharedList rather
     * than the database, by starting one send service per item.
     */
    public final class SendActivitiesTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Running count of items sent in this execution; onPostExecute reads it to detect the case
         * where nothing was sent.
         */
        public int cantidadenviar = 0;

        /**
         * params[0] is the onlyOne value from onStartJob and is forwarded unchanged as "onlyone"
         * to every service started here.
         */
        @Override
        public final Void doInBackground(Integer... params) {

            // Reset so the count restarts from 0 if doInBackground runs again.
            this.cantidadenviar = 0;
            // Reads the static list shared with MisActividades directly; its contents are whatever
            // that list holds at this moment.
            List<Object> sharedList = MisActividades.sharedList;
            // Total computed with the same conditions as the loop below, before any send. Example:
            // with 3 sendable items the third one sent has cantidadenviar 3 == totalToSend, so it
            // is the item flagged to refresh the list.
            int totalToSend = countPendingToSend(sharedList);

            for (Object model : sharedList) {
                // The try wraps one item, so an exception skips only that item; any item whose
                // count was already incremented stays counted.
                try {
                    if (model instanceof ReciboModel) {
                        ReciboModel currentReciboModel = (ReciboModel) model;

                        if (currentReciboModel.getEnable().equals("3")) {
                            // The count is incremented before the intent is built, so the "update
                            // actividades" comparison just below already includes this item.
                            cantidadenviar++;
                            // The recibo reaches ServiceSendRecibo through the static
                            // CommonUtils.sharedTitle as JSON, not as an extra, so each later
                            // recibo in this loop overwrites the value.
                            CommonUtils.sharedTitle = "";
                            CommonUtils.sharedTitle = new Gson().toJson(currentReciboModel);

                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendRecibo.class);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentReciboModel.nroRecibo);
                            // only the last item to send asks for the activities list to refresh
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("from", pendingSource);
                            servicechildaux.putExtra("onlyone", params[0]);
                            // startService returns at once; the actual sending happens inside
                            // ServiceSendRecibo, and the pause that follows spaces the next start
                            // by one second.
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof PresupuestoModel) {
                        PresupuestoModel currentPresupuestoModel = (PresupuestoModel) model;

                        if (currentPresupuestoModel.getEnable().equals("3")) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendPresupuesto.class);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentPresupuestoModel.idinterno);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("from", pendingSource);
                            servicechildaux.putExtra("onlyone", params[0]);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof PedidoModel) {
                        PedidoModel currentPedidoModel = (PedidoModel) model;

                        if (currentPedidoModel.getEnable().equals("3")) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendOrder.class);
                            // Orders travel to ServiceSendOrder as an intent extra, which needs
                            // PedidoModel to be Serializable or Parcelable.
                            servicechildaux.putExtra("pedido", currentPedidoModel);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentPedidoModel.nroPedido);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("onlyone", params[0]);
                            servicechildaux.putExtra("from", pendingSource);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof ExpenseModel) {
                        ExpenseModel currentGastoModel = (ExpenseModel) model;

                        if (currentGastoModel.getEnable().equals("3")) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendExpense.class);
                            servicechildaux.putExtra("gasto", currentGastoModel);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentGastoModel.nroGasto);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("from", pendingSource);
                            servicechildaux.putExtra("onlyone", params[0]);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof TareasModel) {
                        TareasModel currentTareasModel = (TareasModel) model;
                        if (currentTareasModel.getEstadoEnvio().equals("3")) {
                            // The state check comes before the ownership check; both must pass for
                            // the task to be counted and sent, matching countPendingToSend.
                            if (currentUser != null && currentUser.getIdUsuario().equals(currentTareasModel.usuariomodel.getIdUsuario())) {
                                cantidadenviar++;
                                Intent servicechildaux = new Intent(getBaseContext(), ServiceSendTarea.class);
                                // Like recibos, the task goes through a static field
                                // (CommonUtils.sharedValue) instead of an extra, so each later
                                // task overwrites it.
                                CommonUtils.sharedValue = currentTareasModel;
                                servicechildaux.putExtra("mode", "Enviar");
                                servicechildaux.putExtra("onlyone", params[0]);
                                // getPermisos() is dereferenced here; if it returns null the item
                                // throws after being counted and no service starts.
                                servicechildaux.putExtra("codempresa", currentUser.getPermisos().codigoempresa);
                                servicechildaux.putExtra("usuarioidentificador", currentUser.getIdentificador());
                                // reenvio 0 is passed for tasks, motivos and surveys sent from
                                // this path.
                                servicechildaux.putExtra("reenvio", 0);
                                servicechildaux.putExtra("from", pendingSource);
                                getBaseContext().startService(servicechildaux);
                                pauseBriefly();
                            }
                        }
                    } else if (model instanceof MotivoNoCompraModel) {
                        MotivoNoCompraModel currentMotivoModel = (MotivoNoCompraModel) model;

                        if (currentMotivoModel.getEstado().equals("3")) {
                            if (currentUser != null && currentUser.getIdUsuario().equals(currentMotivoModel.usuariomodel.getIdUsuario())) {
                                cantidadenviar++;
                                Intent servicechildaux = new Intent(getBaseContext(), ServiceSendMotivoNoCompra.class);
                                servicechildaux.putExtra("motivo no compra", currentMotivoModel);
                                servicechildaux.putExtra("mode", "Enviar");
                                servicechildaux.putExtra("onlyone", params[0]);
                                servicechildaux.putExtra("codempresa", currentUser.getPermisos().codigoempresa);
                                servicechildaux.putExtra("usuarioidentificador", currentUser.getIdentificador());
                                servicechildaux.putExtra("reenvio", 0);
                                servicechildaux.putExtra("from", pendingSource);
                                getBaseContext().startService(servicechildaux);
                                pauseBriefly();
                            }
                        }
                    } else if (model instanceof DevolucionesModel) {
                        DevolucionesModel currentDevolucionModel = (DevolucionesModel) model;
                        // Devoluciones are sent on ownership alone, matching the check in
                        // countPendingToSend.
                        if (currentUser != null && currentUser.getIdUsuario().equals(currentDevolucionModel.getUsuarioModel().getIdUsuario())) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendDevolucion.class);
                            servicechildaux.putExtra("devoluciones", currentDevolucionModel);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentDevolucionModel.getNumero());
                            servicechildaux.putExtra("from", pendingSource);
                            servicechildaux.putExtra("onlyone", params[0]);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof EncuestaModel) {
                        EncuestaModel currentEncuestaModel = (EncuestaModel) model;

                        // A survey is sent unless enviada is "1"; its company code and identifier
                        // come from currentUser.
                        if (currentUser != null && currentUser.getIdUsuario().equals(currentEncuestaModel.usuariomodel.getIdUsuario()) && !currentEncuestaModel.enviada.equals("1")) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendEncuesta.class);
                            servicechildaux.putExtra("encuesta", currentEncuestaModel);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("onlyone", params[0]);
                            servicechildaux.putExtra("codempresa", currentUser.getPermisos().codigoempresa);
                            servicechildaux.putExtra("usuarioidentificador", currentUser.getIdentificador());
                            servicechildaux.putExtra("reenvio", 0);
                            servicechildaux.putExtra("from", pendingSource);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof ComodatoModel) {
                        ComodatoModel currentComodatoModel = (ComodatoModel) model;
                        // Comodatos with an empty state or state "3" are sent, the same pair of
                        // values countPendingToSend accepts.
                        if (currentComodatoModel.getEstado().equals("") || currentComodatoModel.getEstado().equals("3")) {
                            if (currentUser != null && currentUser.getIdUsuario().equals(currentComodatoModel.getUsuario().getIdUsuario())) {
                                cantidadenviar++;
                                Intent servicechildaux = new Intent(getBaseContext(), ServiceSendComodato.class);
                                servicechildaux.putExtra("comprobante padre", currentComodatoModel);
                                servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                                servicechildaux.putExtra("mode", "Enviar");
                                servicechildaux.putExtra("id", currentComodatoModel.getNumero());
                                // This branch and the three that follow pass a fixed "from" of 1
                                // rather than pendingSource.
                                servicechildaux.putExtra("from", 1);
                                servicechildaux.putExtra("onlyone", params[0]);
                                getBaseContext().startService(servicechildaux);
                                pauseBriefly();
                            }
                        }
                    } else if (model instanceof ClienteJsonFormModel) {
                        ClienteJsonFormModel clienteEvent = (ClienteJsonFormModel) model;
                        // Client forms are sent on ownership alone; the form object travels as the
                        // "clientefromjson" extra.
                        if (currentUser != null && currentUser.getIdUsuario().equals(clienteEvent.getUsuario().getIdUsuario())) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendClienteForm.class);
                            servicechildaux.putExtra("clientefromjson", clienteEvent);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", clienteEvent.getNumero());
                            servicechildaux.putExtra("from", 1);
                            servicechildaux.putExtra("onlyone", params[0]);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof RemitoEntregaModel) {
                        RemitoEntregaModel currentRemitoentregaModel = (RemitoEntregaModel) model;
                        if (currentUser != null && currentUser.getIdUsuario().equals(currentRemitoentregaModel.getUsuarioModel().getIdUsuario())) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendRemitoEntrega.class);
                            servicechildaux.putExtra("entrega remitos", currentRemitoentregaModel);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentRemitoentregaModel.nro);
                            // Delivery notes are sent with from 1 and the note number as "id".
                            servicechildaux.putExtra("from", 1);
                            servicechildaux.putExtra("onlyone", params[0]);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    } else if (model instanceof RemisionesModel) {
                        RemisionesModel currentRemisionesModel = (RemisionesModel) model;
                        if (currentUser != null && currentUser.getIdUsuario().equals(currentRemisionesModel.getUsuarioModel().getIdUsuario())) {
                            cantidadenviar++;
                            Intent servicechildaux = new Intent(getBaseContext(), ServiceSendRemision.class);
                            servicechildaux.putExtra("remisiones", currentRemisionesModel);
                            servicechildaux.putExtra("update actividades", cantidadenviar == totalToSend);
                            servicechildaux.putExtra("mode", "Enviar");
                            servicechildaux.putExtra("id", currentRemisionesModel.getNumero());
                            // Remisiones follow the same pattern as delivery notes: ownership
                            // check only, from 1, and the number as "id".
                            servicechildaux.putExtra("from", 1);
                            servicechildaux.putExtra("onlyone", params[0]);
                            getBaseContext().startService(servicechildaux);
                            pauseBriefly();
                        }
                    }
                } catch (Exception e) {
                    // The message is logged for any failure within one item, including a failed
                    // ownership or state check that throws on a null field.
                    Log.e("PendindActividades", "Error al reintentar enviar los pendientes");
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, which is why the Toast and broadcast can
         * be issued here.
         */
        @Override
        public final void onPostExecute(Void aVoid) {
            Log.d("SERVICE - PENDING", "FirstService Pending Actividades Finished");
            // Zero means no item passed its checks, either because the list was empty or because
            // every entry was skipped or belonged to another user.
            if (this.cantidadenviar == 0) {
                Toast.makeText(getApplicationContext(), "No hay información pendiente para enviar", Toast.LENGTH_LONG).show();
                // With nothing sent, no service receives a true "update actividades" flag, so this
                // local broadcast is how the activities screen is told to refresh.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("Actualizar Mis Actividades Pendientes"));
            }
            // Called whatever the count, so the periodic job stays queued after every run of this
            // task, except on API 23 where scheduleRetry does nothing.
            scheduleRetry();

        }
    }

    /**
     * Replays the rows stored in the "pending" table, where each row holds a type tag and the
     * record serialized as JSON.
     */
    public final class SendPendingDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Reads every row first, then handles them one by one on the background thread with a
         * one-second pause after each send.
         */
        @Override
        public final Void doInBackground(Void... params) {

            // The empty list is replaced on the next line by the rows read from the table.
            List<PendingModel> pendingSentList = new ArrayList<>();
            // getTableRows returns a cursor over the whole "pending" table, and
            // PendingModel.fromCursor turns each row into one PendingModel with type, data and
            // mode.
            pendingSentList = PendingModel.fromCursor(AppDatabase.getInstance(getBaseContext()).getTableRows("pending"));

            // Each row is handled inside its own try, so malformed JSON or a missing field in one
            // row does not stop the rest.
            for (PendingModel pendingModel : pendingSentList) {
                try {
                    String type = pendingModel.type;
                    String data = pendingModel.data;

                    // A row with a null type is skipped, and a type not listed in the switch
                    // matches no case and is skipped too.
                    if (type != null) {
                        switch (type) {
                            // The three order tags share one handler and are all read as
                            // PedidoModel.
                            case "PED":
                            case "PED_SERVER":
                            case "isacopio": {
                                PedidoModel pedido = new Gson().fromJson(data, PedidoModel.class);
                                // Orders, expenses, recibos and presupuestos match the owner by
                                // identificador, while the later cases compare idUsuario; none of
                                // these four checks a state.
                                if (currentUser != null && currentUser.getIdentificador().equals(pedido.usuario.getIdentificador())) {
                                    // pendingSource is forwarded here as the source, unlike the
                                    // remito and remision cases below, which pass a fixed 1.
                                    HelperApp.sendOrder(pedido, "Enviar", getBaseContext(), pendingSource, true, 2);
                                    pauseBriefly();
                                }

                            }
                            break;
                            // Expense rows are sent through HelperApp.sendExpense with mode
                            // "Enviar".
                            case "EXP": {
                                ExpenseModel gasto = new Gson().fromJson(data, ExpenseModel.class);
                                if (currentUser != null && currentUser.getIdentificador().equals(gasto.usuario.getIdentificador())) {
                                    HelperApp.sendExpense(gasto, getBaseContext(), "Enviar", true);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // The recibo is parsed only to check its owner.
                            case "REC": {
                                ReciboModel recibo = new Gson().fromJson(data, ReciboModel.class);
                                if (currentUser != null && currentUser.getIdentificador().equals(recibo.usuario.getIdentificador())) {
                                    // The raw stored JSON, not a re-serialization, goes into the
                                    // static CommonUtils.sharedTitle, because sendRecibo receives
                                    // no recibo argument and must find it there.
                                    CommonUtils.sharedTitle = data;
                                    HelperApp.sendRecibo(pendingSource, 2, getApplicationContext(), "Enviar", true);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // Presupuestos are sent by their idinterno together with
                            // pendingSource.
                            case "PRE": {
                                PresupuestoModel presupuesto = new Gson().fromJson(data, PresupuestoModel.class);
                                if (currentUser != null && currentUser.getIdentificador().equals(presupuesto.usuario.getIdentificador())) {
                                    HelperApp.sendPresupuesto(getApplicationContext(), "Enviar", pendingSource, 2, true, presupuesto.idinterno, false);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // Client rows are the only type here that forward the row's own mode
                            // instead of "Enviar", and the only ones combined with the user into a
                            // wrapper JSON.
                            case "CLI": {
                                ClienteModel cliente = new Gson().fromJson(data, ClienteModel.class);
                                // Clients are sent only with enable "3"; their owner is compared
                                // through getIdusuario on the client itself.
                                if (cliente.getEnable().equals("3")) {
                                    if (currentUser != null && currentUser.getIdUsuario().equals(cliente.getIdusuario())) {
                                        // Permisos are detached so they are left out of the
                                        // serialized user, then restored right after so later rows
                                        // can still read currentUser.getPermisos().
                                        PermisoModel tempPermiso = currentUser.getPermisos();
                                        currentUser.setPermisos(null);
                                        String usuarioString = new Gson().toJson(currentUser);
                                        currentUser.setPermisos(tempPermiso);
                                        // json stays empty if building the wrapper below fails,
                                        // and sendClienteData is still called with that empty
                                        // string.
                                        String json = "";
                                        try {
                                            // Builds {"cliente": <row JSON>, "usuario": <user
                                            // without permisos>}; accumulate on a fresh key stores
                                            // the value as put would.
                                            JSONObject mainObject = new JSONObject();
                                            JSONObject clienteJsonObject = new JSONObject(data);
                                            JSONObject usuarioJsonObject = new JSONObject(usuarioString);
                                            mainObject.accumulate("cliente", clienteJsonObject);
                                            mainObject.accumulate("usuario", usuarioJsonObject);
                                            json = mainObject.toString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // cliente is passed both as the parsed model and inside
                                        // the JSON wrapper.
                                        HelperApp.sendClienteData(getApplicationContext(), cliente, json, pendingModel.mode);
                                        pauseBriefly();
                                    }
                                }
                            }
                            break;
                            // Tasks are sent through HelperApp.sendTarea with reenvio 0 and the
                            // user's identifier and company code.
                            case "tarea": {
                                TareasModel currentTareasModel = new Gson().fromJson(data, TareasModel.class);

                                // a task's send state is estadoenvio (its estado is the task's own)
                                if (currentTareasModel.getEstadoEnvio().equals("3")) {
                                    if (currentUser != null && currentUser.getIdUsuario().equals(currentTareasModel.usuariomodel.getIdUsuario())) {
                                        HelperApp.sendTarea(getApplicationContext(), currentTareasModel, 0, currentUser.getIdentificador(), currentUser.getPermisos().codigoempresa, "Enviar");
                                        pauseBriefly();
                                    }
                                }
                            }
                            break;
                            // Motivos need state "3" and ownership; the company code comes from
                            // currentUser's permisos, so null permisos make the row throw and be
                            // skipped.
                            case "motivo no compra": {
                                MotivoNoCompraModel motivo = new Gson().fromJson(data, MotivoNoCompraModel.class);
                                if (motivo.getEstado().equals("3")) {
                                    if (currentUser != null && currentUser.getIdUsuario().equals(motivo.usuariomodel.getIdUsuario())) {
                                        HelperApp.sendMotivoNoCompra(0, getApplicationContext(), currentUser.getIdentificador(), currentUser.getPermisos().codigoempresa, "Enviar", motivo);
                                        pauseBriefly();
                                    }
                                }
                            }
                            break;
                            // Devoluciones are sent on ownership alone, with pendingSource as the
                            // source.
                            case "devoluciones": {
                                DevolucionesModel devolucion = new Gson().fromJson(data, DevolucionesModel.class);
                                if (currentUser != null && currentUser.getIdUsuario().equals(devolucion.getUsuarioModel().getIdUsuario())) {
                                    HelperApp.sendDevolucion(getApplicationContext(), devolucion, "Enviar", pendingSource, true, 2);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // A survey row is sent unless its enviada flag is "1".
                            case "encuesta": {
                                EncuestaModel encuesta = new Gson().fromJson(data, EncuestaModel.class);
                                if (currentUser != null && currentUser.getIdUsuario().equals(encuesta.usuariomodel.getIdUsuario()) && !encuesta.enviada.equals("1")) {
                                    HelperApp.sendEncuesta(getApplicationContext(), encuesta, 0, currentUser.getIdentificador(), currentUser.getPermisos().codigoempresa, "Enviar", pendingSource);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // Comodato rows start ServiceSendComodato directly, with the same
                            // extras as in SendActivitiesTask except that "onlyone" is fixed at 2.
                            case "comodato": {
                                ComodatoModel comodato = new Gson().fromJson(data, ComodatoModel.class);
                                // An empty state or "3" makes a comodato sendable, as in the other
                                // two checks.
                                if (comodato.getEstado().equals("") || comodato.getEstado().equals("3")) {
                                    if (currentUser != null && currentUser.getIdUsuario().equals(comodato.getUsuario().getIdUsuario())) {

                                        Intent servicechildaux = new Intent(getBaseContext(), ServiceSendComodato.class);
                                        servicechildaux.putExtra("comprobante padre", comodato);
                                        servicechildaux.putExtra("mode", "Enviar");
                                        servicechildaux.putExtra("id", comodato.getNumero());
                                        // from 1 and onlyone 2 are fixed here; this path does not
                                        // forward pendingSource to this service.
                                        servicechildaux.putExtra("from", 1);
                                        // No "update actividades" extra is set on this path.
                                        servicechildaux.putExtra("onlyone", 2);
                                        getBaseContext().startService(servicechildaux);
                                        pauseBriefly();
                                    }
                                }
                            }
                            break;
                            // Client form rows start ServiceSendClienteForm directly with the same
                            // fixed from 1 and onlyone 2.
                            case "clientefromjson": {
                                ClienteJsonFormModel clienteEvento = new Gson().fromJson(data, ClienteJsonFormModel.class);
                                if (currentUser != null && currentUser.getIdUsuario().equals(clienteEvento.getUsuario().getIdUsuario())) {
                                    Intent servicechildaux = new Intent(getBaseContext(), ServiceSendClienteForm.class);
                                    servicechildaux.putExtra("clientefromjson", clienteEvento);
                                    servicechildaux.putExtra("mode", "Enviar");
                                    servicechildaux.putExtra("id", clienteEvento.getNumero());
                                    servicechildaux.putExtra("from", 1);
                                    servicechildaux.putExtra("onlyone", 2);
                                    getBaseContext().startService(servicechildaux);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // Delivery note rows go through HelperApp.sendRemitoEntrega with a
                            // fixed source of 1.
                            case "entrega remitos": {
                                RemitoEntregaModel currentRemitoentregaModel = new Gson().fromJson(data, RemitoEntregaModel.class);
                                if (currentUser != null && currentUser.getIdUsuario().equals(currentRemitoentregaModel.getUsuarioModel().getIdUsuario())) {

                                    HelperApp.sendRemitoEntrega(getApplicationContext(), currentRemitoentregaModel, "Enviar", 1, true, 2);
                                    pauseBriefly();
                                }
                            }
                            break;
                            // Remision rows go through HelperApp.sendRemision with the same fixed
                            // arguments as delivery notes.
                            case "remisiones": {
                                RemisionesModel currentRemisionesModel = new Gson().fromJson(data, RemisionesModel.class);
                                if (currentUser != null && currentUser.getIdUsuario().equals(currentRemisionesModel.getUsuarioModel().getIdUsuario())) {

                                    HelperApp.sendRemision(getApplicationContext(), currentRemisionesModel, "Enviar", 1, true, 2);
                                    pauseBriefly();
                                }
                            }
                            break;

                        }
                    }

                } catch (Exception e) {
                    // String.valueOf keeps the log call from failing when the exception has a null
                    // message.
                    Log.e("Pending", "Error al reintentar enviar los pendientes");
                    Log.e("Msj", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread once every row has been handled.
         */
        @Override
        public final void onPostExecute(Void aVoid) {
            Log.d("SERVICE - PENDING", "FirstService Pending Finished");
            // Unlike SendActivitiesTask, this path shows no message when nothing was sent; it only
            // queues the next run.
            scheduleRetry();
        }
    }

}
