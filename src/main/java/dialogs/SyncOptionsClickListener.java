/*
 * Handles items 0, 1 and 2 of a sync choice list. Item 0 offers a sync of recent changes, item 1 a
 * full wipe and resync, and item 2 an image download. Each branch reads last-run details from the
 * PrimerLogin preferences and shows them in a confirmation dialog, whose positive button does the
 * work while the cancel buttons use empty listeners. The activity comes from host.host and serves
 * as the context for preferences, dialogs, the job scheduler and the database. For images, an
 * appconfig setting decides between asking first and opening the download screen straight away.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.gartevik.glisergo.ImageDownloadActivity;
import com.gartevik.glisergo.R;

import helper.AppConstants;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import servicios.ServicePendingData;

public final class SyncOptionsClickListener implements DialogInterface.OnClickListener {
    /**
     * AppDialogs whose host field is the activity. Item 1 casts that activity to BaseActivity, so
     * it must be one on that path or a ClassCastException follows.
     */
    public final AppDialogs host;
    public final UsuarioModel user;

    public SyncOptionsClickListener(AppDialogs host, UsuarioModel user) {
        this.host = host;
        this.user = user;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Preferences shared with the positive-button listeners below, which read and write sync
        // dates in them.
        SharedPreferences sp = host.host.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
        Date hoyx = Calendar.getInstance().getTime();
        long contextTime = hoyx.getTime();
        Activity activity = host.host;
        // i is the tapped item's index. The three ifs are independent, and any other index does
        // nothing.
        if (i == 0) {
            String synctime_s = sp.getString("date_novedades", "");
            // The history block appears only after a recorded run; for example, a stored duration
            // of 42 gives "Duración: 42 segundos.". With no stored date, the message ends after
            // the question.
            String dateTime = !synctime_s.equals("") ? "Última Sincronización:\n" + synctime_s + "\nDuración: " + sp.getLong("seconds_novedades", 0) + " segundos." : "";
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
            dlgAlert.setIcon(R.mipmap.ic_warning_black_24dp);
            dlgAlert.setCustomTitle(HelperApp.createDialogTitle(activity,
                    "Confirmación",
                    false,
                    false
            ));
            dlgAlert.setMessage("¿Desea realizar la sincronización de novedades? Solo se actualizará la información relevante.\n\n" + dateTime);
            // Not cancelable, so the back button and outside taps cannot close it and the user
            // must choose a button.
            dlgAlert.setCancelable(false);
            dlgAlert.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    Log.i("MANUAL", "Inicio de configuracion manual de pendientes");
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putInt("onlyone", 2);
                    bundle.putInt("frompendiente", 1);
                    // One-off job that runs no sooner than 1000 ms after scheduling, on any
                    // network, and retries from 5000 ms with backoff policy 1, which is
                    // JobInfo.BACKOFF_POLICY_EXPONENTIAL.
                    JobInfo.Builder builder = new JobInfo.Builder(AppConstants.PENDING_JOB_ID, new ComponentName(host.host, ServicePendingData.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(1000)
                            .setBackoffCriteria(5000L, 1);
                    JobInfo myJobInfo;
                    // Only on API 23 is a periodic job scheduled instead. Both jobs use
                    // AppConstants.PENDING_JOB_ID, so scheduling replaces any pending job with that id.
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
                        // The interval is AppConstants.PENDING_INTERVAL_MINUTES converted to
                        // milliseconds.
                        myJobInfo = new JobInfo.Builder(AppConstants.PENDING_JOB_ID, new ComponentName(host.host, ServicePendingData.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .setPeriodic(TimeUnit.MINUTES.toMillis(AppConstants.PENDING_INTERVAL_MINUTES))
                                .setBackoffCriteria(5000L, 1).build();
                    } else {
                        myJobInfo = builder.build();
                    }

                    JobScheduler s = (JobScheduler) host.host.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    s.schedule(myJobInfo);
                    // Besides the scheduled job, a sync starts now through ServiceDispatcher with
                    // true, whereas the full resync below passes false.
                    new ServiceDispatcher(host.host).syncData(true);
                    Toast.makeText(host.host, "La sincronización ha comenzado, recbirá una notificación cuando finalice.", Toast.LENGTH_LONG).show();

                }
            });
            dlgAlert.setNegativeButton("Cancelar", new SyncNoneClickListener());
            AlertDialog alertDialog = dlgAlert.create();
            alertDialog.show();

            // The message view exists only after show(), so this lookup must follow it. The
            // message is then set to the default typeface.
            TextView messageText = alertDialog.findViewById(android.R.id.message);
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
            messageText.setTypeface(Typeface.DEFAULT);
        }
        if (i == 1) {
            String synctime_s = sp.getString("date_total", "");
            // Same history block as item 0, built from the date_total and seconds_total keys, with
            // the date on the same line as its label.
            String dateTime = !synctime_s.equals("") ? "Última Sincronización: " + synctime_s + "\nDuración: " + sp.getLong("seconds_total", 0) + " segundos." : "";
            androidx.appcompat.app.AlertDialog.Builder dlgAlert = new androidx.appcompat.app.AlertDialog.Builder(activity);
            dlgAlert.setMessage(activity.getString(R.string.dialog_sincronizacion_adv)+"\n\n"+dateTime);
            dlgAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Resets the first-login flags in PrimerLogin: day to 0, enpoint and show to
                    // true, and processoff to false.
                    host.host.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).edit()
                            .putInt("day", 0)
                            .putBoolean("enpoint", true)
                            .putBoolean("show", true)
                            .putBoolean("processoff", false)
                            .apply();
                    // Local state is wiped in order: temporary data, the session's open flag, all
                    // geo preferences, then every database table. All of this happens before the
                    // sync starts, so the sync runs against an empty database.
                    HelperApp.clearTemporaryData();
                    host.host.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit()
                                    .putBoolean("open", false).apply();
                    host.host.getSharedPreferences("geo", Context.MODE_PRIVATE).edit().clear().apply();
                    AppDatabase x = AppDatabase.getInstance(host.host);
                    x.clearAllTables(false);
                    // Starts the sync with false, then calls the BaseActivity's
                    // mostrarDialogoInicial with true.
                    new ServiceDispatcher(host.host).syncData(false);
                    ((BaseActivity)host.host).mostrarDialogoInicial(true);


                }
            });
            dlgAlert.setNegativeButton(android.R.string.cancel, new SyncAdvCancelClickListener());
            androidx.appcompat.app.AlertDialog alertDialog = dlgAlert.create();
            alertDialog.show();
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
            messageText.setTypeface(Typeface.DEFAULT);
        }
        if (i == 2) {
            // Looks up the DESCARGAIMAGENES value in appconfig, where column 1 of each row holds a
            // JSON object with campo, empresa and valor. A row counts when the config is shared or
            // its empresa is the user's company. The last counting row wins, and img stays "0"
            // when none counts.
            AppDatabase db = AppDatabase.getInstance(activity);
            boolean shared = db.isConfigShared(user.getPermisos().codigoempresa);
            String img = "0";
            Cursor configs = db.getTableRows("appconfig");
            if (configs != null) {
                if (configs.moveToFirst()) {
                    do {
                        try {
                            // Rows with malformed JSON or missing keys are skipped after their
                            // stack trace is printed.
                            JSONObject jx_config = new JSONObject(configs.getString(1));
                            if (jx_config.getString("campo").equals("DESCARGAIMAGENES")) {
                                if (shared || jx_config.getString("empresa").equals(user.getPermisos().codigoempresa)) {
                                    img = jx_config.getString("valor");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (configs.moveToNext());
                }
                // The cursor is closed only when the query returned one; a null cursor leaves img
                // at "0".
                configs.close();
            }

            // An img of "0" means ask first, and any other value opens the download screen at
            // once.
            if (img.equals("0")) {
                String synctime_s = sp.getString("last_image_sync", "");
                // For images only the date is shown, with no duration.
                String dateTime = !synctime_s.equals("") ? "Última Sincronización:\n" + synctime_s : "";
                androidx.appcompat.app.AlertDialog.Builder dlgAlert = new androidx.appcompat.app.AlertDialog.Builder(activity);
                dlgAlert.setMessage(activity.getString(R.string.dialog_sincronizacion_adv_imagenes)+"\n\n"+dateTime);
                dlgAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The sync time is saved before the download starts, formatted as
                        // dd/MM/yyyy HH:mm plus " hs" in the device's locale, so it is recorded
                        // even if the download later fails.
                        Date hoy = Calendar.getInstance().getTime();
                        SharedPreferences.Editor sp1edit = sp.edit();

                        String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(hoy) + " hs";
                        sp1edit.putString("last_image_sync", fecha);
                        sp1edit.apply();                                        //descargar imagenes
                        // Runs HelperApp.ImageDownloadTask with the activity, then sets
                        // AppController's initialized flag to false.
                        new HelperApp.ImageDownloadTask().execute(activity);
                        AppController.getInstance().initialized = false;
                    }
                });
                dlgAlert.setNegativeButton(android.R.string.cancel, new SyncImagesCancelClickListener());
                androidx.appcompat.app.AlertDialog alertDialog = dlgAlert.create();
                alertDialog.show();
                TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
            } else {                                            // descargar imagenes automatico
                // The user object is passed to ImageDownloadActivity as the USUARIO extra.
                Intent intent = new Intent(activity, ImageDownloadActivity.class);
                intent.putExtra("USUARIO", user);
                activity.startActivity(intent);
            }
        }
    }
}
