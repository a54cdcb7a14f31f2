/*
 * Synchronises the local AppDatabase with a server from inside an Android Service. onStartCommand
 * reads the mode and flags from the intent, loads the saved user and, when online, prepares a
 * low-importance notification and starts SyncTask; with a nonzero "inicio" extra on API 23 it
 * schedules a periodic job instead. SyncTask first syncs "tablassincro" through syncSyncTable,
 * then calls syncTable for each listed table with that table's last modification time, so the
 * server can limit what it sends. Fields such as macAddress, user, companyCode and hadError are
 * shared by onStartCommand, the task and syncTable, so they must be set before the task runs. When
 * a manual run returns a nonzero count without errors, the task stores timing in preferences,
 * broadcasts refresh intents and posts a notice back to the server.
 */
package servicios;

import androidx.core.app.NotificationCompat;


import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.HttpRequestTask;
import helper.AppConstants;
import helper.AppDatabase;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import modelos.PendingModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

/**
 * Started service that stops itself at the end of SyncTask; binding returns a LocalBinder that has
 * no members.
 */
public class ServiceSyncData2 extends Service {

    /**
     * Saved user loaded on each start; its id is sent with every table request.
     */
    public UsuarioModel user;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * macAddress is read just before the task starts and goes into every request; modeLabel is the
     * text used in the notification.
     */
    public String macAddress,modeLabel;
    /**
     * 1 for automatic mode and 0 for manual; also used as the notification id to cancel and as the
     * tipo sent by sendSyncNotice.
     */
    public int syncType;
    /**
     * hadError is set by syncTable when a request throws and blocks the post-sync bookkeeping;
     * onlyNews comes from the "appregbor" extra, defaults to true, and picks the default table
     * list and the preference keys.
     */
    public boolean hadError = false, onlyNews;
    public final LocalBinder binder = new LocalBinder();
    /**
     * -1 while a sync runs, then 0 in automatic mode or the pending-plus-synced count in manual
     * mode.
     */
    public int syncResult = 0;
    /**
     * Company code from the user's permissions, passed to processSyncResponse for every table.
     */
    public String companyCode = "";

    public final class LocalBinder extends Binder {

    }
    /**
     * Raw AsyncTask: the first parameter is the mode string and the result is the boxed
     * syncResult.
     */
    public final class SyncTask extends AsyncTask {

        public long startTime;

        @Override
        public final void onPreExecute() {
            Log.d("SERVICE - SYNCDATA2","FirstService started");
            // Milliseconds at start; onPostExecute turns this into elapsed seconds.
            startTime = Calendar.getInstance().getTime().getTime();
        }

        @Override
        public final Object doInBackground(Object[] params) {
            syncResult = -1;
            String mode = ((String[])params)[0];
            if(mode.equals("auto")){
                String token = HelperApp.getAuthorization(getApplicationContext()),url = "";
                Context context = getApplicationContext();
                // Server base URL is column 3 of the SERVER master row; it stays empty without a
                // row and becomes "ocupado" if the read throws, which then prefixes every request.
                try {
                    Cursor appMasterSERVER = AppDatabase.getInstance(context).getAppMaster("SERVER");
                    if(appMasterSERVER!=null) {
                        if (appMasterSERVER.getCount() > 0) {
                            appMasterSERVER.moveToFirst();
                            url = appMasterSERVER.getString(3);
                        }
                        appMasterSERVER.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    url = "ocupado";
                }

                // After a user change every table is requested with the sentinel date, so
                // syncTable sends tipo 1.
                boolean cambioUsuario = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).getBoolean("changeuser", false);
                AppDatabase appDatabase = AppDatabase.getInstance(ServiceSyncData2.this);
                appDatabase.disableSynchronous();


                // Synced ahead of the loop; its count is discarded here, unlike in the manual
                // branch.
                syncSyncTable(cambioUsuario, appDatabase, url, token);

                // An empty list falls back to HelperApp's defaults for the onlyNews flag.
                List<String> tablesSync = appDatabase.getTablasASincronizar();
                if(tablesSync.size() == 0)
                    tablesSync = HelperApp.getDefaultSyncTables(onlyNews);
                tablesSync.size();
                for (int i= 0; i < tablesSync.size(); i ++) {

                    String date = "";
                    if(!cambioUsuario) {
                        // appregbor takes its date from column 1 of the APPREGBOR master row
                        // instead of from its own last-modified value.
                        if (tablesSync.get(i).equals("appregbor")) {
                            Cursor cursor = appDatabase.getAppMaster("APPREGBOR");
                            if (cursor != null) {
                                cursor.moveToFirst();
                                if (cursor.getCount() > 0) {
                                    date = cursor.getString(1);
                                } else
                                    date = "1900-00-00 00:00:00";
                                cursor.close();
                            } else
                                date = "1900-00-00 00:00:00";
                        } else {
                            Cursor cursor = appDatabase.getLastModified(tablesSync.get(i));
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                date = cursor.getString(1);
                                try {
                                    // Rebuilds the value from the text before the first space and
                                    // the first three colon-separated time fields, e.g. a time
                                    // part "08:15:42:07" becomes "08:15:42"; a value without a
                                    // space or with fewer than three time fields throws and falls
                                    // back to the sentinel.
                                    String[] separated = date.split(" ");
                                    String[] separatedTime = separated[1].split(":");
                                    date = separated[0] + " " + separatedTime[0] + ":" + separatedTime[1] + ":" + separatedTime[2];
                                } catch (Exception e) {
                                    Log.e("SERVICE - SYNCDATA2", "No se puede separar fecha de hora");
                                    date = "1900-00-00 00:00:00";
                                }
                            } else
                                date = "1900-00-00 00:00:00";
                            if (cursor != null)
                                cursor.close();
                        }
                    } else
                        date = "1900-00-00 00:00:00";
                    // The count returned per table is ignored in automatic mode.
                    syncTable(appDatabase, tablesSync.get(i), date, url, token);
                }
                // Sets the "sincronizar" flag and cancels the notification whose id equals
                // syncType, whether or not some tables failed.
                getSharedPreferences("fromsincro", Context.MODE_PRIVATE).edit().putBoolean("sincronizar", true).apply();
                notificationManager.cancel(syncType);
                // Automatic mode returns 0, so onPostExecute skips its bookkeeping and only stops
                // the service.
                syncResult = 0;
            }else{
                AppDatabase appDatabase = AppDatabase.getInstance(ServiceSyncData2.this);
                appDatabase.disableSynchronous();
                // Manual mode starts its count from the rows of the pending table and adds each
                // sync result to it.
                ArrayList<PendingModel> plist = PendingModel.fromCursor(appDatabase.getTableRows("pending"));
                int sincroPendientes = plist.size();
                String token = HelperApp.getAuthorization(getApplicationContext()),url = "";
                Context context = getApplicationContext();
                try {
                    Cursor appMasterSERVER = AppDatabase.getInstance(context).getAppMaster("SERVER");
                    if(appMasterSERVER!=null) {
                        if (appMasterSERVER.getCount() > 0) {
                            appMasterSERVER.moveToFirst();
                            url = appMasterSERVER.getString(3);
                        }
                        appMasterSERVER.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    url = "ocupado";
                }

                boolean cambioUsuario = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).getBoolean("changeuser", false);
                sincroPendientes += syncSyncTable(cambioUsuario, appDatabase, url, token);
                List<String> tablesSync = appDatabase.getTablasASincronizar();
                if(tablesSync.size() == 0)
                    tablesSync = HelperApp.getDefaultSyncTables(onlyNews);
                for (int i = 0; i <tablesSync.size()  ; i ++) {
                    String date = "";
                    if(!cambioUsuario) {
                        if (tablesSync.get(i).equals("appregbor")) {
                            Cursor cursor = appDatabase.getAppMaster("APPREGBOR");
                            if (cursor != null) {
                                cursor.moveToFirst();
                                if (cursor.getCount() > 0) {
                                    date = cursor.getString(1);
                                } else
                                    date = "1900-00-00 00:00:00";
                                cursor.close();
                            } else
                                date = "1900-00-00 00:00:00";
                        } else {
                            // Unlike the automatic branch, last-modified is read only when the
                            // table has rows, and a value that cannot be reformatted is sent as
                            // read instead of being replaced by the sentinel.
                            Cursor cursor = appDatabase.getTableRows(tablesSync.get(i));
                            if(cursor!=null && cursor.getCount()>0) {
                                Cursor cu = appDatabase.getLastModified(tablesSync.get(i));
                                if (cu != null) {
                                    cu.moveToFirst();
                                    date = cu.getString(1);
                                    date = cu.getString(1);
                                    cu.close();
                                    try {
                                        String[] separated = date.split(" ");
                                        String[] separatedTime = separated[1].split(":");
                                        date = separated[0] + " " + separatedTime[0] + ":" + separatedTime[1] + ":" + separatedTime[2];
                                    } catch (Exception e) {
                                        Log.e("SERVICE - SYNCDATA2", "No se puede separar fecha de hora");
                                    }
                                } else
                                    date = "1900-00-00 00:00:00";
                            } else
                                date = "1900-00-00 00:00:00";
                            if (cursor != null)
                                cursor.close();
                        }
                    }else
                        date = "1900-00-00 00:00:00";

                    sincroPendientes += syncTable(appDatabase, tablesSync.get(i), date, url, token);
                }
                getSharedPreferences("fromsincro",0).edit().putBoolean("sincronizar", true).apply();
                notificationManager.cancel(syncType);
                // E.g. 2 pending rows, 1 from tablassincro and 3 from one table give 6, which lets
                // onPostExecute record the run.
                syncResult = sincroPendientes;
            }

            return syncResult;
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                // The cast unboxes the Integer from doInBackground; bookkeeping runs only when no
                // request failed and the count is nonzero.
                if (!hadError && (int) result != 0) {
                    SharedPreferences sharedPreferences = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
                    Calendar c = Calendar.getInstance();
                    // Reuses startTime for elapsed seconds, e.g. 125400 ms elapsed is stored as
                    // 125.
                    startTime = (c.getTime().getTime() - startTime) / 1000;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // This apply commits only the seconds; processoff and the date are committed
                    // by the second apply on the same editor.
                    editor.putLong((!onlyNews ? "seconds_total" : "seconds_novedades"), startTime).apply();
                    editor.putBoolean("processoff",true);

                    c = Calendar.getInstance();
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    // Stored as day/month/year hour:minute with a " hs" suffix, under
                    // date_novedades or date_total depending on onlyNews.
                    editor.putString((onlyNews ? "date_novedades" : "date_total"), df.format(c.getTime()) + " hs");
                    editor.apply();

                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext());
                    // Receivers match on these action strings exactly, spelling included, so a
                    // change here must be mirrored where they register.
                    broadcaster.sendBroadcast(new Intent("Recibos pendientes"));
                    broadcaster.sendBroadcast(new Intent("Pedidos pendientes"));
                    broadcaster.sendBroadcast(new Intent("Prsupuesto pendientes"));
                    broadcaster.sendBroadcast(new Intent("Base Activity"));

                    sendSyncNotice();
                }
            } catch (Exception e) {
                Log.e("SERVICE - SYNCDATA2", "error1: " + e);
            }

            // Runs whether the bookkeeping was skipped, finished or threw.
            stopSelf();
            Log.d("SERVICE - SYNCDATA2","sleep finished");
        }
    }

    /**
     * Posts a completion notice with the token, MAC, current time, syncType and build string; it
     * does not wait for the response and ignores failures to start the request.
     */
    public final void sendSyncNotice() {

        Calendar c = Calendar.getInstance();
        // Pattern gives year, then day, then month, with a literal '+' between date and time, and
        // the result goes into the query unencoded.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-dd-MM+HH:mm:ss", Locale.getDefault());
        String strDate = sdf.format(c.getTime());
        String token = HelperApp.getAuthorization(this),url ;
        // Same server lookup as in the task, except that a missing cursor or row sets the URL to
        // empty explicitly.
        try {
            Cursor appMasterBORSINCRO = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if(appMasterBORSINCRO!=null) {
                if (appMasterBORSINCRO.getCount() > 0) {
                    appMasterBORSINCRO.moveToFirst();
                    url = appMasterBORSINCRO.getString(3);
                }else
                    url="";
                appMasterBORSINCRO.close();
            } else
                url="";
        } catch (Exception e) {
            e.printStackTrace();
            url = "ocupado";
        }
        String params = String.format("%s%s?authorization=%s&mac=%s&fecha=%s&tipo=%s&build=%s", url, "/apph/post/sinc", token, macAddress,strDate,syncType,
                getApplicationContext().getString(R.string.build2));

        try {
            HttpRequestTask httpTask = new HttpRequestTask();
            httpTask.execute(new String[]{params, "POST"});
        } catch (Exception ignored) {
        }
    }
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults for a missing intent: automatic mode with onlyNews true.
        onlyNews = true;
        String mode = "auto";
        try {
            mode = intent.getStringExtra("mode");
            onlyNews = intent.getBooleanExtra("appregbor", true);
        }catch (Exception e1){
            // without an intent the defaults are kept
        }


        HelperApp h = new HelperApp(getApplicationContext());
        user = h.getSavedUser();
        user.getPermisos().allpermisos = "";
        int inicio;
        try {
            companyCode = user.getPermisos().codigoempresa;
            // With a null intent this throws after companyCode is set, and inicio falls back to 0.
            inicio = intent.getIntExtra("inicio",0);
        }catch (Exception e){
            e.printStackTrace();
            inicio = 0;
        }


        // getStringExtra gives null when the extra is absent, which also selects automatic mode.
        if(mode == null){
            mode = "auto";
        }

        if(mode.equals("auto")){
            modeLabel = "Automática";
            syncType = 1;
        }else{
            syncType = 0;
            modeLabel = "Manual";
        }
        // inicio 0 syncs now; any other value only schedules the periodic job, and only on API 23.
        if(inicio==0) {
            notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from API 26; this one is low importance with its sound removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(AppConstants.CHANNEL_ID, AppConstants.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                chan.setSound(null,null);
                notificationManager.createNotificationChannel(chan);
            }

            notificationBuilder = new NotificationCompat.Builder(this.getBaseContext(),null);
            if (HelperApp.isOnline(this, true)) {

                String title = "Sincronización " + modeLabel;
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(getString(R.string.app_name2));
                style.bigText("Sincronización " + modeLabel);
                style.setSummaryText(title);

                notificationBuilder.setSmallIcon(R.mipmap.small_icon_notificacion_foreground);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                notificationBuilder.setContentTitle(getString(R.string.app_name2));
                notificationBuilder.setContentText(title);
                notificationBuilder.setStyle(style);
                notificationBuilder.setChannelId(AppConstants.CHANNEL_ID);
                // -1 requests all default sound, vibration and light settings.
                notificationBuilder.setDefaults(-1);

                notificationBuilder.setWhen(System.currentTimeMillis());
                // Set before execute so syncTable and sendSyncNotice send it.
                macAddress = HelperApp.getMacAddress();
                SyncTask syncTask = new SyncTask();
                syncTask.execute(new String[]{mode});
            } else {
                // Offline the service stays started, since only onPostExecute calls stopSelf.
                Log.e("SERVICE - SYNCDATA2","No hubo conexion a internet");
            }
        }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            JobScheduler jbs = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(this, ServiceSyncDataJob.class);
            // Periodic, persisted job needing any network; scheduling again with the same fixed id
            // replaces the earlier job.
            jbs.schedule(new JobInfo.Builder(AppConstants.SYNC_JOB_ID, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(AppConstants.SYNC_INTERVAL_MINUTES))
                    .setPersisted(true)
                    .build());
        }
        // Returns the platform default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return binder;
    }
    /**
     * Uses tablassincro's own last-modified value as its date, or the sentinel when the user
     * changed, the table has no value or it cannot be reformatted, and returns syncTable's count.
     */
    public final int syncSyncTable(boolean cambioUsuario, AppDatabase db,String host,String token){
        String lastUpdate = "1900-00-00 00:00:00";
        if(!cambioUsuario) {
            Cursor tablasSincro = db.getLastModified("tablassincro");
            if (tablasSincro != null && tablasSincro.getCount() > 0) {
                tablasSincro.moveToFirst();
                lastUpdate = tablasSincro.getString(1);
                try {
                    String[] separated = lastUpdate.split(" ");
                    String[] separatedTime = separated[1].split(":");
                    lastUpdate = separated[0] + " " + separatedTime[0] + ":" + separatedTime[1] + ":" + separatedTime[2];
                } catch (Exception e) {
                    Log.e("SERVICE - SYNCDATA2", "No se puede separar fecha de hora");
                    lastUpdate = "1900-00-00 00:00:00";
                }
            } else
                lastUpdate = "1900-00-00 00:00:00";
            if (tablasSincro != null)
                tablasSincro.close();
        }
        Log.d("devtrace","fecha fetchTablasSincro: "+lastUpdate);
        return syncTable(db,"tablassincro",lastUpdate,host,token);

    }
    /**
     * Requests one table and hands the body to processSyncResponse; returns its count, or 0 when
     * the status is not 200, the body is empty or anything throws.
     */
    public final int syncTable(AppDatabase db, String table,String lastUpdate, String url, String token) {
        String fecha = lastUpdate;
        int result = 0;
        int tipo = 0;
        // The sentinel date asks for a full download with tipo 1; any other date gives tipo 0.
        if(fecha.equals("1900-00-00 00:00:00")){
            tipo = 1;
        }
        try {
            // Spaces in the date become '+' for the query string; the other values are inserted as
            // they are.
            String conn = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s", url, "/apph/get/sinc", token, macAddress, tipo,fecha.replace(" ","+"),table,user.getIdUsuario());
            HttpURLConnection urlConnection = HelperApp.openConnection(HelperApp.createUrl(HelperApp.prepareUrl(getApplicationContext(),conn)), "POST");
            String response = HelperApp.readResponse(urlConnection);
            int responseCode;
            try {
                responseCode = urlConnection.getResponseCode();
            }catch (Exception e){
                Log.e("SERVICE - SYNCDATA2", "no se pudo obtener el codigo de conexion");
                // 999 forces the error branch when the status cannot be read.
                responseCode = 999;
            }
            if (responseCode == HttpURLConnection.HTTP_OK && !response.isEmpty()) {
                // throws if the response is not valid JSON
                JSONObject json = new JSONObject(response);
                // The raw response string, not the parsed object, is what gets processed.
                result = HelperApp.processSyncResponse(getApplicationContext(),db, response, table, companyCode);
                if (table.equals("appconfig")) {
                }
            } else {
                Log.e("SERVICE - SYNCDATA2", "Respuesta: " + response);
            }
        } catch (Exception e) {
            Log.e("SERVICE - SYNCDATA2", "ERROR EN SYNC Error: " + e.toString() + " TABLA "+table);
            // Marks the whole run, so onPostExecute skips recording it even if other tables
            // succeeded.
            hadError = true;
            e.printStackTrace();
        }
        return result;
    }
}
