/*
 * Runs a scheduled background pass that pulls server data into the local database, table by table,
 * and reports the result as a notification. onStartJob checks for a saved login and connectivity,
 * prepares the notification channel and reads the device MAC, then starts SyncTask. SyncTask first
 * refreshes the tablassincro table, then calls syncTable for each table it lists, passing either a
 * full-import sentinel date or the table's newest modified time. onPostExecute reports through
 * notifyResult, marks the job finished and queues the next run. A run shares its state through
 * instance fields (syncFailed, syncResult, appConfigUpdated, mac, user, params), which must be set
 * in that order before SyncTask reads them.
 */
package servicios;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.gartevik.glisergo.R;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;
import helper.HttpRequestTask;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adaptadores.StringViewUtils;
import modelos.PendingModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * onStartJob runs on the main thread, so the network and database work is handed to SyncTask, and
 * the job stays open until onPostExecute calls jobFinished.
 */
public class ServiceSyncDataJob extends JobService {


    /**
     * Set true by syncTable when any exception occurs. onPostExecute and notifyResult read it to
     * choose failure over success, and it is cleared only after the failure has been reported.
     */
    public boolean syncFailed = false;
    /**
     * mac is read in onStartJob just before SyncTask starts and is sent as a query parameter in
     * both the table requests and the final report. companyCode is handed to processSyncResponse
     * for every table.
     */
    public String mac, syncMode, companyCode;
    /**
     * Holds -1 while doInBackground runs, then the summed count for a non-automatic run or 0 for
     * an automatic one. notifyResult uses it only when idNotify is 0.
     */
    public int syncResult = 0;
    /**
     * Loaded in onStartJob. syncTable sends its user id with every request, so it must be set
     * before SyncTask runs.
     */
    public UsuarioModel user;
    /**
     * Chooses the default table list and the preference keys (the novedades keys versus the total
     * keys). onStartJob always sets it to true.
     */
    public boolean newsOnly;
    /**
     * Kept so that onPostExecute, running later on another callback, can call jobFinished for the
     * same job.
     */
    public JobParameters params;

    //Construye la notificacion
    public NotificationCompat.Builder notificationBuilder;

    //Instancia al administrador de notificaciones
    public NotificationManager notificationManager;

    /**
     * Appended to the progress title, for example "Sincronización Automática" for scheduled runs.
     */
    public String syncLabel;
    /**
     * Reset in onStartJob, set by syncTable when the appconfig table returns changes, and read by
     * notifyResult to start DownloadImage.
     */
    public boolean appConfigUpdated;

    /**
     * Used both as the notification id and as the tipo value in the success report. notifyResult
     * treats 1 as an automatic run and 0 as a manual one.
     */
    public int notificationId;

    /**
     * companyCode starts as an empty string so that processSyncResponse never receives null before
     * onStartJob reads the user's code.
     */
    public ServiceSyncDataJob() {
        companyCode = "";
    }

    /**
     * Sincroniza una tabla especifica con el servidor.
     * Devuelve el resultado del procesamiento de la respuesta, o 0 cuando no hubo una respuesta valida
     * o cuando ocurrio algun error.
     */
    public final int syncTable(AppDatabase appDatabase, String tabla, String fecha, String server, String authorization) {
        // An empty body and a count of 0 are the defaults, so any path that fails early returns 0.
        String resp = "";
        // 999 is not HTTP_OK, so if the status code cannot be read the response is treated as
        // unsuccessful.
        int isImportacion = 0, codRespuestaAPI = 999, syncCount = 0;

        // The sentinel date requests a full import (tipo=1). Any other date sends tipo=0 and asks
        // only for changes since that moment.
        if (fecha.equals("1900-00-00 00:00:00"))
            isImportacion = 1;

        // Any exception inside this block, whether from the network, the URL or JSON parsing,
        // lands in the catch below, sets syncFailed and leaves the count at 0.
        try {
            //Se arma una bandera para determinar si es importacion o sincronizacion
            String urlSyncFinal = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s",
                    server, "/apph/get/sinc", authorization, mac, isImportacion, fecha.replace(" ", "+"), tabla, user.getIdUsuario());

            // The URL above uses server as its base and replaces spaces in fecha with "+", so the
            // date and time arrive as one query value. All data travels in the query string of a
            // POST.
            HttpURLConnection http = HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), urlSyncFinal)), "POST");
            // The body is read before the status code. If reading throws, the outer catch marks
            // the run failed.
            resp = HelperApp.readResponse(http);

            try {
                // HttpURLConnection keeps the status from the exchange already made, so reading it
                // after the body does not resend the request.
                codRespuestaAPI = http.getResponseCode();
            } catch (Exception e) {
                Log.e("SERVICE - SYNCDATAJOB", "no se pudo obtener el codigo de conexion");
            }

            //Si fue una consulta correcta y ademas se obtuvieron resultados, entonces se procesan estos resultados
            if (codRespuestaAPI == HttpURLConnection.HTTP_OK && !resp.isEmpty()) {
                // Parsing here throws JSONException for a body that is not a JSON object, so such
                // a body fails the run before processSyncResponse is reached.
                JSONObject jsonRespuesta = new JSONObject(resp);
                // processSyncResponse stores the rows for this table, and the count it returns
                // becomes this method's result.
                syncCount = HelperApp.processSyncResponse(getApplicationContext(), appDatabase, resp, tabla, companyCode);

                // Only the appconfig table with at least one changed row triggers the image
                // download in notifyResult.
                if (tabla.equals("appconfig") && syncCount != 0) {
                    appConfigUpdated = true;
                }

            } else {
                // A non-200 status or an empty body is only logged. syncFailed stays false, so the
                // run can still report success with 0 rows for this table.
                Log.e("SERVICE - SYNCDATAJOB", "Respuesta: " + resp);
            }

        } catch (Exception e) {
            Log.e("SERVICE - SYNCDATAJOB", "ERROR EN SYNC Error: " + e.toString() + " TABLA " + tabla);
            syncFailed = true;
            e.printStackTrace();
        }
        return syncCount;
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread. AsyncTask makes the worker's field writes visible in onPostExecute.
     */
    public final class SyncTask extends AsyncTask<String, Void, Integer> {

        public long elapsedTime;

        @Override
        public final void onPreExecute() {
            Log.d("SERVICE - SYNCDATAJOB", "FirstService started");
            // Records the start time in milliseconds. onPostExecute overwrites it with the elapsed
            // seconds.
            elapsedTime = Calendar.getInstance().getTime().getTime();
        }

        @Override
        public final Integer doInBackground(String... args) {

            // -1 marks a run in progress until one of the branches below stores the final value.
            syncResult = -1;
            int syncCount = 0;

            //Sincronizacion no automatica
            if (args[0] != null && !args[0].equals("auto")) {

                // This branch runs for any argument other than "auto" or null. onStartJob always
                // passes "auto", so scheduled runs take the else branch. disableSynchronous is
                // called before the bulk writes.
                AppDatabase db = AppDatabase.getInstance(ServiceSyncDataJob.this);
                db.disableSynchronous();

                // Queued pending rows are added to the result, so a manual run with queued items
                // reports a nonzero count even if the server returns nothing.
                List<PendingModel> pending = PendingModel.fromCursor(db.getTableRows("pending"));
                int sizeCola = pending.size();

                String authorization = HelperApp.getAuthorization(getApplicationContext());
                Context context = getApplicationContext();
                String token = "";

                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(context);
                    Cursor c = appDatabase.getAppMaster("SERVER");
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        // Column 3 of the SERVER master row is used as the base URL (the server
                        // argument of syncTable). It stays "" when there is no row.
                        token = c.getString(3);
                    }
                    if (c != null) c.close();

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If the read throws, "ocupado" becomes the base URL for every request in this
                    // run.
                    token = "ocupado";
                }

                // When changeuser is true, no table date is looked up, so every table keeps the
                // sentinel and is fully re-imported.
                boolean huboCambio = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).getBoolean("changeuser", false);

                // tablassincro is refreshed first so that getTablasASincronizar reads an
                // up-to-date list. For example, 3 rows from it plus 2 pending items gives a
                // running total of 5 before any table is pulled.
                syncCount += fetchSyncTables(huboCambio, db, token, authorization) + sizeCola;
                //Obtener Tablas Sincronizables
                List<String> listadoSincronizables = db.getTablasASincronizar();

                //En caso de devolver 0, entonces significa que se ejecutaria el metodo por primera vez
                if (listadoSincronizables.size() == 0)
                    listadoSincronizables = HelperApp.getDefaultSyncTables(newsOnly);

                //Recorrido de cada tabla existente en Webservice
                for (int x = 0; x < listadoSincronizables.size(); x++) {

                    // Each table starts at the full-import sentinel and keeps it unless a stored
                    // date is found below.
                    String fecha = "1900-00-00 00:00:00";

                    //Si la fecha debe considerar los registros obtenidos en la ultima actualizacion
                    if (!huboCambio)
                        if (listadoSincronizables.get(x).equals("appregbor")) {
                            // appregbor takes its date from column 1 of the APPREGBOR master row
                            // rather than from a last-modified lookup.
                            Cursor c = db.getAppMaster("APPREGBOR");
                            if (c != null) {
                                c.moveToFirst();
                                if (c.getCount() > 0)
                                    fecha = c.getString(1);
                            }
                        } else {
                            // Only a table that already holds rows gets a last-modified date. An
                            // empty table keeps the sentinel and is imported in full.
                            Cursor filas = db.getTableRows(listadoSincronizables.get(x));
                            Cursor c;
                            //Trae cualquier tabla con registros
                            if (filas != null && filas.getCount() > 0) {
                                //Se obtiene la fecha y hora del registro mas actual para la tabla en ejecucion
                                c = db.getLastModified(listadoSincronizables.get(x));
                                if (c != null) {
                                    c.moveToFirst();
                                    // fecha takes the raw value first, so if the split below
                                    // throws, that unsplit value is what gets sent.
                                    fecha = c.getString(1);
                                    String dateTime = c.getString(1);
                                    try {
                                        // The value is split at the space and then at the colons,
                                        // and rebuilt from the date part plus the first three time
                                        // fields. Extra space-separated parts and time fields
                                        // beyond the third are dropped. A value with no time part
                                        // or fewer than three fields throws and is caught.
                                        String[] dateParts = dateTime.split(" ");
                                        String[] horamin = dateParts[1].split(":");
                                        fecha = dateParts[0] + " " + horamin[0] + ":" + horamin[1] + ":" + horamin[2];
                                    } catch (Exception e) {
                                        Log.e("SERVICE - SYNCDATAJOB", "No se puede separar fecha de hora");
                                    }
                                }
                            }
                        }
                    // Each table's row count adds to the total stored in syncResult.
                    syncCount += syncTable(db, listadoSincronizables.get(x), fecha, token, authorization);
                }

                // The sincronizar flag in fromsincro is set after every pass, whether or not any
                // table failed.
                SharedPreferences fub = getSharedPreferences("fromsincro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fub.edit();
                editor.putBoolean("sincronizar", true);
                editor.apply();

                //Se cancela la notificacion de progreso
                notificationManager.cancel(notificationId);

                //Guardar el resultado de la sincronizacion
                syncResult = syncCount;

                //Sincronizacion Automatica
            } else {

                // The automatic branch repeats the manual steps, but pending rows are not counted,
                // table counts are discarded and syncResult is set to 0.
                String authorization = HelperApp.getAuthorization(getApplicationContext());
                Context context = getApplicationContext();
                String token = "";

                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(context);
                    Cursor c = appDatabase.getAppMaster("SERVER");
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        token = c.getString(3);
                    }
                    if (c != null) c.close();

                } catch (Exception e1) {
                    e1.printStackTrace();
                    token = "ocupado";
                }

                boolean huboCambio = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).getBoolean("changeuser", false);
                AppDatabase appDatabase = AppDatabase.getInstance(ServiceSyncDataJob.this);
                appDatabase.disableSynchronous();

                // The count is ignored here. Only the refreshed table list matters.
                fetchSyncTables(huboCambio, appDatabase, token, authorization);

                //Obtener Tablas Sincronizables
                List<String> listadoSincronizables = appDatabase.getTablasASincronizar();

                //En caso de devolver 0, entonces significa que se ejecutaria el metodo por primera vez
                if (listadoSincronizables.size() == 0)
                    listadoSincronizables = HelperApp.getDefaultSyncTables(newsOnly);

                int tablas = listadoSincronizables.size();
                //Recorrido de cada tabla existente en Webservice
                for (int x = 0; x < listadoSincronizables.size(); x++) {
                    String fecha = "1900-00-00 00:00:00";

                    //Si la fecha debe considerar los registros obtenidos en la ultima actualizacion
                    if (!huboCambio)
                        if (listadoSincronizables.get(x).equals("appregbor")) {
                            Cursor c = appDatabase.getAppMaster("APPREGBOR");
                            if (c != null) {
                                c.moveToFirst();
                                if (c.getCount() > 0)
                                    fecha = c.getString(1);
                                c.close();
                            }

                        } else {

                            // Unlike the manual branch, the last-modified lookup runs without
                            // first checking for rows. No result row leaves the sentinel in place.
                            Cursor c = appDatabase.getLastModified(listadoSincronizables.get(x));
                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                String dateTime = c.getString(1);
                                try {
                                    String[] dateParts = dateTime.split(" ");
                                    String[] horamin = dateParts[1].split(":");
                                    fecha = dateParts[0] + " " + horamin[0] + ":" + horamin[1] + ":" + horamin[2];
                                } catch (Exception e) {
                                    Log.e("SERVICE - SYNCDATAJOB", "No se puede separar fecha de hora");
                                    // If the split fails, the date resets to the sentinel, so this
                                    // table is re-imported in full instead of sending the raw
                                    // value.
                                    fecha = "1900-00-00 00:00:00";
                                }
                            }
                            if (c != null)
                                c.close();
                        }
                    // The per-table result is discarded, and a failure shows up only through
                    // syncFailed.
                    syncTable(appDatabase, listadoSincronizables.get(x), fecha, token, authorization);
                }

                SharedPreferences fub = getSharedPreferences("fromsincro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fub.edit();
                editor.putBoolean("sincronizar", true);
                editor.apply();

                //Se cancela la notificacion de progreso
                notificationManager.cancel(notificationId);

                //Guardar el resultado de la sincronizacion
                syncResult = 0;
            }
            // onPostExecute receives this value but decides success from syncFailed alone.
            return syncResult;
        }

        @Override
        public final void onPostExecute(Integer resultado) {
            try {
                // Success depends only on whether any exception occurred, not on how many rows
                // arrived.
                if (!syncFailed) {
                    SharedPreferences primerLoginPrefs = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
                    // Integer division of the millisecond difference yields whole seconds, so 95
                    // 400 ms becomes 95.
                    elapsedTime = (Calendar.getInstance().getTime().getTime() - elapsedTime) / 1000;
                    String txtNotiExito = "Sincronización correcta | Tiempo " + elapsedTime + " segundos";
                    notifyResult(notificationId, txtNotiExito, "", R.color.noti_verde);
                    // The elapsed seconds are stored under a key that matches the kind of run,
                    // which is seconds_novedades for every run started by onStartJob.
                    String prefKeyFinal = newsOnly ? "seconds_novedades" : "seconds_total";
                    primerLoginPrefs.edit().putLong(prefKeyFinal, elapsedTime).apply();
                } else {
                    notifyResult(notificationId, "Error en sincronización vuelva a intentar", "", R.color.noti_rojo);
                    // Cleared only after notifyResult has read it, so the date keys stay untouched
                    // for this failed run.
                    syncFailed = false;
                }
            } catch (Exception e2) {
                // Any exception while reporting is itself shown as a failed sync.
                StringViewUtils.logError(e2, new StringBuilder("error1: "), "SERVICE - SYNCDATAJOB");
                notifyResult(notificationId, "Error en sincronización vuelva a intentar", "", R.color.noti_rojo);
                syncFailed = false;
            }

            // Every run ends here, success or failure, because each job is one-shot with a minimum
            // latency and this call queues the next one. The job is reported finished first, as
            // queueing under its own id would stop it.
            jobFinished(params, false);
            scheduleJob();

            Log.d("SERVICE - SYNCDATAJOB", "sleep finished");

        }


    }

    /**
     * Requires saved PrimerLogin preferences and a zero "inicio" extra. With both in place it
     * either starts SyncTask and returns true, or shows an offline notice.
     */
    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        Log.e("SERVICE - SYNCDATAJOB", "onStartJob");
        syncMode = "auto";
        newsOnly = true;
        syncLabel = "Automática";
        appConfigUpdated = false;
        // 1 marks an automatic run, which makes notifyResult store the success date without
        // checking syncResult.
        notificationId = 1;

        SharedPreferences primerLoginPrefs = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);

        Map<String, ?> pref = primerLoginPrefs.getAll();

        // With no saved preferences nothing runs, false is returned, and no next run is queued
        // from here.
        if (pref.size() > 0) {
            HelperApp helperApp = new HelperApp(getApplicationContext());
            user = helperApp.getSavedUser();

            // Only the loaded user object is changed here. Nothing writes it back in this method.
            user.getPermisos().allpermisos = "";

            int inicio = 0;
            try {
                companyCode = user.getPermisos().codigoempresa;
                PersistableBundle bundle = jobParameters.getExtras();
                // If the extras are missing, getInt throws, the exception is caught and inicio
                // stays 0.
                inicio = bundle.getInt("inicio", 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A nonzero inicio only queues the next periodic run. Jobs queued by scheduleJob carry
            // no extras, so they read inicio as 0.
            if (inicio == 0) {

                // doInBackground later cancels the progress notification through this manager, so
                // it must be set before SyncTask starts.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                //Notification Channel, necesario a partir de Android 8.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //Definicion de Canal
                    NotificationChannel notificationChannel = new NotificationChannel(AppConstants.CHANNEL_ID, AppConstants.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

                    // The progress channel is created with low importance and no sound.
                    notificationChannel.setSound(null, null);

                    //Registrar canal con el administrador de notificaciones
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The builder starts with no channel, and the channel is assigned a few lines
                // below.
                notificationBuilder = new NotificationCompat.Builder(getBaseContext(), null);

                // When offline, a red notice is shown and false is returned, and scheduleJob is
                // not called on this path.
                if (HelperApp.isOnline(this, true)) {
                    String titulo = "Sincronización " + syncLabel;
                    //Definicion de texto
                    NotificationCompat.BigTextStyle estiloBigText = new NotificationCompat.BigTextStyle();
                    estiloBigText.setBigContentTitle(getString(R.string.app_name2));
                    estiloBigText.bigText(titulo);
                    estiloBigText.setSummaryText(titulo);

                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder.setSmallIcon(R.mipmap.small_icon_notificacion_foreground);
                    notificationBuilder.setContentTitle(getString(R.string.app_name2));
                    notificationBuilder.setContentText(titulo);
                    notificationBuilder.setStyle(estiloBigText);

                    String channel = AppConstants.CHANNEL_ID;
                    notificationBuilder.setChannelId(channel);
                    // Prioridad baja
                    notificationBuilder.setDefaults(-1);
                    long when = System.currentTimeMillis();
                    notificationBuilder.setWhen(when);

                    // mac is read before the task starts because syncTable and the success report
                    // both embed it.
                    mac = HelperApp.getMacAddress();

                    // params must be assigned before execute so that onPostExecute can finish this
                    // job.
                    params = jobParameters;
                    new SyncTask().execute(syncMode);
                    // The job stays running until SyncTask reports it finished.
                    return true;

                } else {
                    Log.e("SERVICE - SYNCDATAJOB", "No hubo conexion a internet");
                    // An empty mensaje with the text passed as detail shows that text as the big
                    // text. Because the color is red, no report is posted and the date keys are
                    // not written, though primer_login_datetime can still be set.
                    notifyResult(notificationId, "", "No se pudo realizar la sincronización debido a que el dispositivo no contaba con la conectividad requerida.", R.color.noti_rojo);
                }

            } else {
                scheduleJob();
            }
        }
        // Returning false tells the scheduler the work is already done: no SyncTask was started.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        Log.e("SERVICE - SYNCDATAJOB", "onStopJob");
        // Returning true asks the scheduler to retry under the job's backoff criteria. SyncTask is
        // not cancelled and will still call jobFinished when it ends.
        return true;
    }

    /**
     * Objetivo: Realizar la consulta de tabla Sincro, para conocer el estado del proceso
     */
    public final int fetchSyncTables(boolean huboCambio, AppDatabase appDatabase, String token, String authorization) {
        // Starts from the full-import sentinel and moves forward to the newest stored tablassincro
        // change unless the user changed.
        String fecha = "1900-00-00 00:00:00";
        int tableCount = 0;

        //Si no hubo cambio de usuario, se puede actualizar desde la ultima ejecucion
        if (!huboCambio) {
            Cursor c = appDatabase.getLastModified("tablassincro");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String dateTime = c.getString(1);
                try {
                    String[] dateParts = dateTime.split(" ");
                    String[] horamin = dateParts[1].split(":");
                    // The date is rebuilt from its date part and first three time fields, the same
                    // way as for the other tables. If that fails, the sentinel stays.
                    fecha = dateParts[0] + " " + horamin[0] + ":" + horamin[1] + ":" + horamin[2];
                } catch (Exception e) {
                    Log.e("SERVICE - SYNCDATAJOB", "No se puede separar fecha de hora");
                }
            }
            if (c != null)
                c.close();
        }

        Log.d("syncdebug", "fecha fetchTablasSincro: " + fecha);
        // The returned count is the number of tablassincro rows the server sent, or 0 on failure.
        tableCount = syncTable(appDatabase, "tablassincro", fecha, token, authorization);
        return tableCount;
    }

    /**
     * Objetivo: Programar la siguiente ejecucion del job
     */
    public final void scheduleJob() {
        // On SDK 23 (Android 6.0) no next run is queued, so automatic sync stops there after each
        // run.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(this, ServiceSyncDataJob.class);

            // Reusing SYNC_JOB_ID replaces any pending job with that id. The job waits at least
            // SYNC_INTERVAL_MINUTES for any network, retries with exponential backoff starting at
            // 5000 ms, and persists across reboots.
            JobInfo.Builder builder = new JobInfo.Builder(AppConstants.SYNC_JOB_ID, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(TimeUnit.MINUTES.toMillis(AppConstants.SYNC_INTERVAL_MINUTES))
                    .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .setPersisted(true);

            jobScheduler.schedule(builder.build());
        }
    }


    /**
     * Called on the main thread from onPostExecute and from onStartJob's offline path. It posts a
     * success report, shows the result notification, updates the preferences and broadcasts, in
     * that order.
     */
    public final void notifyResult(int idNotify, String mensaje, String detalleError, int color) {
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // This timestamp is sent as the fecha parameter of the report, and the "+" in its pattern
        // places a literal plus between date and time.
        DateFormat dateFormat2 = new SimpleDateFormat("yyyy-dd-MM+HH:mm:ss", Locale.getDefault());
        Date currentDate = calendar.getTime();
        String date = dateFormat.format(currentDate);
        String date2 = dateFormat2.format(currentDate);

        // Only a green (successful) result is reported to the server.
        if (color == R.color.noti_verde) {
            String authorization = HelperApp.getAuthorization(ServiceSyncDataJob.this);
            String url;

            String ambiente;
            try {
                AppDatabase appDatabase = AppDatabase.getInstance(ServiceSyncDataJob.this);
                Cursor c = appDatabase.getAppMaster("SERVER");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // The base URL is looked up the same way as in SyncTask: column 3 of the
                    // SERVER row, or "" when there is none.
                    ambiente = c.getString(3);
                } else {
                    ambiente = "";
                }
                if (c != null) c.close();

            } catch (Exception e1) {
                e1.printStackTrace();
                ambiente = "ocupado";
            }

            // tipo carries notificationId and build carries the build2 string resource.
            url = String.format("%s%s?authorization=%s&mac=%s&fecha=%s&tipo=%s&build=%s", ambiente, "/apph/post/sinc", authorization, mac, date2, notificationId, getApplicationContext().getString(R.string.build2));
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            try {
                // The report runs asynchronously and is not awaited. Any exception from starting
                // it is ignored.
                httpRequestTask.execute(url, "POST");
            } catch (Exception e) {
            }

        }
        //Obtener preferencias a nivel aplicacion

        SharedPreferences primerLoginPrefs = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);

        // With notifications disabled, no notification is shown, but DownloadImage, the preferences
        // and the broadcasts below still run.
        if (HelperApp.areNotificationsEnabled()) {

            //Definicion de texto
            NotificationCompat.BigTextStyle estiloBigText = new NotificationCompat.BigTextStyle();
            estiloBigText.setBigContentTitle(getString(R.string.app_name2));
            // With no detail text, the big text shows the automatic-run label followed by today's
            // date.
            if (detalleError.equals(""))
                estiloBigText.bigText("Sincronización Automática | " + date);
            else
                estiloBigText.bigText(detalleError);
            estiloBigText.setSummaryText(mensaje);

            //Patrón de Tiempo
            long[] vibrationPattern = {100, 100, 100, 100};

            //Sonido de audio
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // This recreates the shared channel with default importance. Android keeps the
            // importance of an existing channel, so whichever creation runs first on a device
            // decides it.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            //Notification Channel, necesario a partir de Android 8.0
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //Definicion de Canal
                NotificationChannel notificationChannel = new NotificationChannel(AppConstants.CHANNEL_ID, AppConstants.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                //Registrar canal con el administrador de notificaciones
                manager.createNotificationChannel(notificationChannel);
            }

            //Definicion de la notificacion (Title y Texto)
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext(), null);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setSmallIcon(R.mipmap.small_icon_notificacion_foreground);

            notificationBuilder.setContentTitle(getString(R.string.app_name2));
            notificationBuilder.setContentText(mensaje);
            notificationBuilder.setColor(getResources().getColor(color));

            notificationBuilder.setStyle(estiloBigText);
            notificationBuilder.setVibrate(vibrationPattern);
            notificationBuilder.setSound(sound);

            String channel = AppConstants.CHANNEL_ID;
            notificationBuilder.setChannelId(channel);

            long when = System.currentTimeMillis();
            notificationBuilder.setWhen(when);

            //Cancelar notificacion previa
            manager.cancel(idNotify);

            //Mostrar la notificacion
            manager.notify(idNotify, notificationBuilder.build());
        }

        //Service para descarga imagen app
        if (appConfigUpdated) {
            // The image download service starts only when this run changed appconfig rows.
            Intent intent = new Intent(this, DownloadImage.class);
            startService(intent);
        }

        //Obtener un editor
        SharedPreferences.Editor editor = primerLoginPrefs.edit();
        // processoff is set to true on every call, whether the run succeeded or failed.
        editor.putBoolean("processoff", true);

        //Si fue exitoso y la notificacion corresponde a una sincronizacion automatica o fue manual pero se trajeron datos
        if (!syncFailed && (idNotify == 1 || (syncResult != 0 && idNotify == 0))) {

            // The date is saved when the run did not fail and either was automatic (id 1) or was
            // manual (id 0) and brought rows. A failed run reaches here with syncFailed still
            // true, so it is skipped.
            DateFormat dateFormat3 = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            String fechaHora = dateFormat3.format(calendar.getTime());
            String prefKey = newsOnly ? "date_novedades" : "date_total";
            if (color == R.color.noti_verde)
                editor.putString(prefKey, fechaHora + " hs");

            // primer_login_datetime is written once, at the first qualifying call, and is kept
            // from then on.
            if (primerLoginPrefs.getString("primer_login_datetime", "").equals("")) {
                dateFormat3 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                fechaHora = dateFormat3.format(calendar.getTime());
                editor.putString("primer_login_datetime", fechaHora);
            }
        }

        //Guardar preferencias
        editor.apply();

        //Ejecucion de callback a las instancias BaseActivity de la app al terminar una sincronizacion
        LocalBroadcastManager localBroadcasterManager = LocalBroadcastManager.getInstance(getApplicationContext());

        //Avisar a las pantallas de pendientes
        localBroadcasterManager.sendBroadcast(new Intent("Recibos pendientes"));
        // These broadcasts are sent on every call, success or failure, so any registered screen
        // can refresh after a run.
        localBroadcasterManager.sendBroadcast(new Intent("Pedidos pendientes"));
        localBroadcasterManager.sendBroadcast(new Intent("Prsupuesto pendientes"));

        // BaseActivity instances listen for this action and the JOB variant below to react to the
        // end of a sync.
        localBroadcasterManager.sendBroadcast(new Intent("Base Activity"));
        localBroadcasterManager.sendBroadcast(new Intent("Base Activity For JOB"));
    }
}
