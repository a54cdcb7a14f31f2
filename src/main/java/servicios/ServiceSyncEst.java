/*
 * Pulls server changes for three tables (campana, estprodped, promventas) into the local SQLite
 * store, then schedules its own next run. onStartJob loads the saved user and company code into
 * fields, keeps the job parameters, and starts SyncTask. doInBackground asks the server, table by
 * table, for rows changed after the stored last-modified time. It turns each response into
 * "key|json" strings with buildSyncList and writes them in one transaction per table.
 * onPostExecute reports the job finished and queues the same job id again a day later. The three
 * fields are written in onStartJob before execute and read later by the task, so that order must
 * be kept.
 */
package servicios;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSyncEst extends JobService {

    /**
     * Saved user loaded in onStartJob; its id goes into the id parameter of every sync request.
     */
    public UsuarioModel usuario;
    /**
     * Company code passed to updateData when an existing estprodped row is updated; it stays empty
     * if reading it throws.
     */
    public String codigoEmpresa = "";
    /**
     * Kept so onPostExecute, which runs after onStartJob has returned, can call jobFinished for
     * this run.
     */
    public JobParameters params;

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        HelperApp helperApp = new HelperApp(getApplicationContext());
        usuario = helperApp.getSavedUser();
        usuario.getPermisos().allpermisos = "";

        // An exception here is only logged, and codigoEmpresa keeps its empty default so the sync
        // still starts.
        try {
            codigoEmpresa = usuario.getPermisos().codigoempresa;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params = jobParameters;
        // The empty argument array is never read by doInBackground.
        new SyncTask().execute(new String[0]);
        // Returning true keeps the job running while SyncTask works; its onPostExecute reports
        // the job finished.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        Log.e("SERVICE - SYNCEST", "onStopJob");
        // Returning true asks the scheduler to run the job again after it stops it early; the
        // running SyncTask is not cancelled here.
        return true;
    }

    // Turns each element of the table's array into "key|json", where key is the element's filterField value.
    public static ArrayList buildSyncList(String responseText, String table, String filterField) {
        // The response must be a JSON object holding an array under the table name; for example
        // {"campana":[{"id":5}]} with filterField "id" yields "5|{"id":5}". If parsing fails
        // partway, the items built so far are returned.
        ArrayList toRet = new ArrayList();
        try {
            JSONObject json = new JSONObject(responseText);
            JSONArray paquetes = json.getJSONArray(table);
            for (int i = 0; i < paquetes.length(); i++) {
                String dto = paquetes.getString(i);
                JSONObject jsonP = new JSONObject(dto);

                boolean needed = false;

                // Any other table name leaves needed false, so nothing is added and an empty list
                // is returned.
                switch (table) {
                    case "estprodped":
                    case "campana":
                    case "promventas":
                        needed = true;
                        break;
                }

                if (needed) {
                    String value = jsonP.getString(filterField);
                    toRet.add(value + "|" + dto);
                }
            }
        } catch (JSONException e) {
            Log.e("SERVICE - SYNCEST", "converttoarray " + e.toString());
            e.printStackTrace();
        }

        return toRet;
    }

    /**
     * Runs the network and database work off the main thread; doInBackground always returns 0.
     */
    public final class SyncTask extends AsyncTask {

        @Override
        public final void onPreExecute() {
            Log.d("SERVICE - SYNCEST", "FirstService started");
        }

        @Override
        public final Integer doInBackground(Object[] objects) {

            // The token is placed unencoded in the authorization query parameter of each request.
            String token = HelperApp.getAuthorization(getApplicationContext());

            String url = "";

            // The base URL is column 3 of the first "SERVER" row in the app master table; with no
            // such row it stays empty.
            try {
                AppDatabase dbHelper = AppDatabase.getInstance(getApplicationContext());
                Cursor enlness = dbHelper.getAppMaster("SERVER");
                if (enlness != null) {
                    if (enlness.getCount() > 0) {
                        enlness.moveToFirst();
                        url = enlness.getString(3);
                    }
                    enlness.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                url = "ocupado";
            }

            // Tables are processed in this order and independently; a failure in one is caught by
            // the inner catch, and the loop moves on to the next.
            ArrayList tablas = new ArrayList();

            tablas.add("campana");
            tablas.add("estprodped");
            tablas.add("promventas");

            SharedPreferences preferencesusuario = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
            // When true, every table is downloaded in full from the sentinel time, and the flag is
            // cleared once all tables are done.
            boolean changeuser = preferencesusuario.getBoolean("changeuser", false);

            AppDatabase dbHelper = AppDatabase.getInstance(ServiceSyncEst.this);

            dbHelper.disableSynchronous();

            for (int i = 0; i < tablas.size(); i++) {

                String fechaAct = "";

                // Column 1 of the first row is taken as the table's last-modified timestamp.
                Cursor lmod = dbHelper.getLastModified((String) tablas.get(i));

                // The sentinel "1900-00-00 00:00:00" requests a full download; it is used after a
                // user change or when no timestamp row exists.
                if (changeuser || lmod == null || lmod.getCount() <= 0) {
                    fechaAct = "1900-00-00 00:00:00";
                } else {
                    lmod.moveToFirst();
                    fechaAct = lmod.getString(1);

                    try {
                        // Keeps the first space-separated token and the first three colon fields
                        // of the second. A value with no time part, or fewer than three fields,
                        // throws and falls back to the sentinel.
                        String[] fecha = fechaAct.split(" ");
                        String[] hora = fecha[1].split(":");
                        fechaAct = fecha[0] + " " + hora[0] + ":" + hora[1] + ":" + hora[2];
                    } catch (Exception e) {
                        Log.e("SERVICE - SYNCEST", "No se puede separar fecha de hora");
                        fechaAct = "1900-00-00 00:00:00";
                    }
                }
                if (lmod != null)
                    lmod.close();

                String tabla = (String) tablas.get(i);
                // tipo is sent as 1 when the sentinel is in use and 0 otherwise.
                boolean firstSync = fechaAct.equals("1900-00-00 00:00:00");
                try {
                    int tipoUpdate = firstSync ? 1 : 0;

                     // Spaces in the timestamp become '+' for the query string, so the sentinel is
                     // sent as fecha=1900-00-00+00:00:00.
                     String urlsinc = String.format("%s%s?authorization=%s&tipo=%s&fecha=%s&tabla=%s&id=%s", url, "/apph/get/sincest", token, tipoUpdate, fechaAct.replace(" ", "+"), tabla,usuario.getIdUsuario());

                    URL urlfinal = HelperApp.createUrl(HelperApp.prepareUrl(getApplicationContext(),urlsinc));

                    // The body is read before the status code; if the code cannot be read, the 999
                    // default fails the check below.
                    HttpURLConnection urlConnection = HelperApp.openConnection(urlfinal, "POST");
                    String response = HelperApp.readResponse(urlConnection);
                    int responseCode = 999;
                    try {
                        responseCode = urlConnection.getResponseCode();
                    } catch (Exception e) {
                        Log.e("SERVICE - SYNCEST", "no se pudo obtener el codigo de conexion");
                    }

                    // Only 200 or 201 with a non-empty body is applied; anything else is logged,
                    // and that table waits for the next run.
                    if ((responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) && !response.isEmpty()) {
                        // Parsed only to reject malformed responses before touching the database
                        new JSONObject(response);

                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // All writes for one table share this transaction. Per-row exceptions are
                        // caught inside the loop, so the rows that did succeed are still
                        // committed.
                        db.beginTransaction();
                        ArrayList clientesSinc = null;
                        // Key field per table: cliente for estprodped, id for campana, codigo for
                        // promventas.
                        switch (tabla) {
                            case "estprodped":
                                clientesSinc = buildSyncList(response, tabla, "cliente");
                                break;
                            case "campana":
                                clientesSinc = buildSyncList(response, tabla, "id");
                                break;
                            case "promventas":
                                clientesSinc = buildSyncList(response, tabla, "codigo");
                                break;
                        }
                        int size = 0;

                        if (clientesSinc != null) {
                            size = clientesSinc.size();
                        }

                        for (int dl = 0; dl < size; dl++) {

                            try {
                                // cw[0] is the key from buildSyncList and cw[1] the element's JSON
                                // text.
                                String[] cw = ((String) clientesSinc.get(dl)).split("\\|");
                                String idvte = cw[0];
                                String tsd = cw[1];
                                switch (tabla) {
                                    case "estprodped": {

                                        SQLiteDatabase mydatabase = dbHelper.getWritableDatabase();
                                        // First column is bound as NULL, followed by six
                                        // placeholders; this is a plain INSERT, so duplicates are
                                        // avoided by the lookup below rather than by SQLite.
                                        String query = "INSERT INTO " + tabla + " VALUES (NULL," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + ")";

                                        SQLiteStatement insert = mydatabase.compileStatement(query);

                                        // If no stored row matches this JSON, a new row is
                                        // inserted; otherwise the row identified by the cursor's
                                        // column 0 is updated with the company code.
                                        Cursor productoped = dbHelper.queryEstProdPedido(tsd);
                                        if (productoped != null && productoped.getCount() <= 0) {
                                            dbHelper.insertRow(idvte, tsd, tabla, insert, new JSONObject(tsd), AppDatabase.currentDateTime());
                                        } else {
                                            productoped.moveToFirst();
                                            dbHelper.updateData(productoped.getString(0), tsd, tabla, codigoEmpresa);
                                        }
                                        productoped.close();
                                        break;
                                    }
                                    case "campana": {
                                        SQLiteDatabase mydatabase = dbHelper.getWritableDatabase();

                                        // INSERT OR REPLACE over nine columns, so a resent record
                                        // whose unique key already exists replaces the stored row
                                        // instead of failing.
                                        String query = "INSERT OR REPLACE INTO " + tabla + " VALUES (" +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + ")";
                                        SQLiteStatement insert = mydatabase.compileStatement(query);

                                        dbHelper.insertRow(idvte, tsd, tabla, insert, new JSONObject(tsd), AppDatabase.currentDateTime());
                                        break;
                                    }
                                    case "promventas": {

                                        SQLiteDatabase mydatabase = dbHelper.getWritableDatabase();

                                        // Same replace behaviour as campana, with five columns.
                                        String query = "INSERT OR REPLACE INTO " + tabla + " VALUES (" +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                "?" + "," +
                                                 "?" + ")";

                                        SQLiteStatement insert = mydatabase.compileStatement(query);

                                        JSONObject promjson = new JSONObject(tsd);
                                        dbHelper.insertRow(idvte, tsd, tabla, insert, promjson, AppDatabase.currentDateTime());

                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("SERVICE - SYNCEST", "for insert " + e.toString());
                                e.printStackTrace();
                            }
                        }

                        // Committed after the loop even when some rows failed.
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    } else {
                        Log.e("SERVICE - SYNCEST", "Respuesta: " + response);
                    }
                } catch (Exception e) {
                    Log.e("SERVICE - SYNCEST", "ERROR EN SYNC Error: " + e.toString());
                    e.printStackTrace();
                }
            }

            // Cleared after all three tables, whether or not their requests succeeded, so later
            // runs are incremental.
            SharedPreferences preferencescambiousuario = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorcambiousuario = preferencescambiousuario.edit();

            editorcambiousuario.putBoolean("changeuser", false);
            editorcambiousuario.apply();

            return 0;
        }

        @Override
        public final void onPostExecute(Object object) {
            Integer result = (Integer) object;
            Context context = ServiceSyncEst.this;
            // Reported before the reschedule below, whose cancel would otherwise stop this job.
            jobFinished(params, false);
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancelling and then scheduling the same id leaves exactly one pending sync job.
            mJobScheduler.cancel(AppConstants.JOB_ID_SYNC_EST);

            ComponentName mServiceComponent = new ComponentName(context, ServiceSyncEst.class);

            JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_SYNC_EST, mServiceComponent);

            // The job can run on any connected network; persisting it keeps it scheduled across
            // device reboots.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // The next run waits 24 hours (86400000 ms) in the scheduler, not on the main thread.
            builder.setMinimumLatency(86400000L);
            // If a run is rescheduled as a retry, the wait starts at 24 hours and grows
            // exponentially.
            builder.setBackoffCriteria(86400000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
            builder.setPersisted(true);
            mJobScheduler.schedule(builder.build());
        }
    }
}
