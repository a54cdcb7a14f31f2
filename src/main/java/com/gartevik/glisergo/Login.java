/*
 * Runs the app's login screen: it restores the saved user, then resumes an open session, asks for
 * a pattern through PatronActivity, or leaves the mail and password fields for manual entry. An
 * online login sends the credentials to the server through a Volley request, and
 * handleLoginResponse turns the reply into a decision. storeUserData caches the user's companies,
 * permissions and screens in the local database and in the "PrimerLogin" preferences. enterApp
 * then schedules the sync jobs and opens either the home screen or the screen named by a
 * notification's extras. An offline login checks the credentials against cached users and reports
 * how many offline days remain. The Play services client connects on each resume to take one
 * location fix, which storeUserData attaches to the user.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import adaptadores.MultiClickListener;
import base.BaseActivity;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import dialogs.ProgressWaitDialog;
import helper.AppConstants;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import modelos.ClienteModel;
import modelos.LocalizacionModel;
import modelos.NotificacionModel;
import modelos.PermisoModel;
import modelos.ReciboModel;
import modelos.ReclamoModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import servicios.ServicePendingData;
import servicios.ServiceSyncData2;
import servicios.ServiceSyncDataJob;

/**
 * The activity is its own Play services connection and location listener, so connection events and
 * the single location fix all land in the methods at the end of this class.
 */
public class Login extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Request code given to startResolutionForResult when Play services offers a way to repair a
     * failed connection; the switch in onActivityResult has no case for it.
     */
    private static final int REQ_RESOLVE = 9000;
    /**
     * Mail field with autocomplete suggestions from earlier successful logins; its text is also
     * what enterApp adds to the history.
     */
    public AutoCompleteTextView mailInput;
    public EditText passwordInput;
    public TextView lastLoginText;
    public LocationRequest locationRequest;
    /**
     * Most recent fix from onLocationChanged, or null until one arrives; storeUserData copies it
     * into the user only when it is non-null.
     */
    public LocalizacionModel lastLocation;
    /**
     * The current user: loaded from HelperApp in onCreate, replaced by the pattern screen's
     * result, and rebuilt or swapped for a cached row by storeUserData.
     */
    public UsuarioModel user = null;
    public HelperApp helperApp;
    public AppDatabase database;
    public LoadingButton loginButton;
    /**
     * Mail of the saved user, kept so the field can be refilled when the pattern check fails.
     */
    public String lastMail;
    /**
     * Progress dialog shown during an online login; enterApp dismisses it unless the activity is
     * already destroyed.
     */
    public ProgressWaitDialog loadingDialog;
    public FirebaseFirestore firestore;
    /**
     * The set from getStringSet must not be modified in place, so enterApp copies it into a new
     * HashSet before adding a mail.
     */
    public Set<String> mailHistory;
    public GoogleApiClient googleApiClient;
    /**
     * True only after the pattern screen confirmed the user; from then on getLoginMail and
     * getLoginPassword return the stored credentials instead of the field contents.
     */
    public boolean userConfirmed = false;
    /**
     * Kept in a field so isUpdateDialogShowing can report whether the update prompt is currently
     * on screen.
     */
    public AlertDialog updateDialog;
    // The device as sent with the push token (Firestore "usuarios", infoCel)
    public final StringBuilder loginInfo = new StringBuilder(Build.MANUFACTURER + " " + Build.MODEL + " - Android " + Build.VERSION.RELEASE);

    /**
     * Sets up the view and services, then picks the start path: an open, unexpired session enters
     * the app directly, a saved pattern opens the pattern screen, and any other case prefills the
     * mail and waits for input.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // loginScreen is inherited and is reassigned again in onResume, so it points at the
        // activity that is currently showing.
        loginScreen = this;
        helperApp = new HelperApp(this);
        database = AppDatabase.getInstance(this);
        firestore = FirebaseFirestore.getInstance();

        // Builds the client here but does not connect it; onResume connects it and onPause or the
        // first fix disconnects it.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(Login.this);
        builder.addOnConnectionFailedListener(Login.this);
        builder.addApi(LocationServices.API);

        googleApiClient = builder.build();

        // Balanced-power request with a 10 s interval and a 1 s fastest interval; only the first
        // fix is used, because onLocationChanged disconnects the client after it.
        LocationRequest loc = LocationRequest.create();
        loc.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        loc.setInterval(10000L);
        loc.setFastestInterval(1000L);

        locationRequest = loc;


        mailInput = findViewById(R.id.etMail);
        passwordInput = findViewById(R.id.etPassword);

        lastLoginText = findViewById(R.id.ingreso);
        loginButton = findViewById(R.id.btLogin);

        mailHistory = getSharedPreferences("HistoryMails", MODE_PRIVATE).getStringSet("SearchMails", new HashSet<>());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mailHistory.toArray(new String[mailHistory.size()]));
        mailInput.setAdapter(adapter);

        loginButton.setOnClickListener(new MultiClickListener(6, this));

        // The "ultimo_ingreso" value is written by enterApp as "dd/MM/yyyy HH:mm hs"; an empty
        // string means no earlier login, so the label is hidden instead of showing an empty time.
        String lastLogin = getSharedPreferences("PrimerLogin", MODE_PRIVATE).getString("ultimo_ingreso", "");

        if (lastLogin.equals(""))
            lastLoginText.setVisibility(View.INVISIBLE);
        else {
            String ultimo = "Último ingreso:  " + lastLogin;
            lastLoginText.setText(ultimo);
        }

        // A build whose app name contains "Demo" always overwrites the "SERVER" row with a fixed
        // URL on every start.
        if (getString(R.string.app_name).contains("Demo")) {
            database.updateAppData("http://server.example", "SERVER");
        } else {
            Cursor c = database.getAppMaster("SERVER");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String server = c.getString(3);
            }
        }

        // A null user means nobody has logged in on this device yet, so only the download check in
        // routeAfterStart runs.
        user = helperApp.getSavedUser();
        if (user != null) {
            // When the saved permissions have no default company name, it is recovered from the
            // "empresas" array in allpermisos. For example, with codigoempresa "7" and entries for
            // codes "3" and "7", the loop stops at the second entry and stores its "nombre" in the
            // permissions, the preferences and the database.
            if (user.getPermisos().empresanamedefault.equals("")) {
                try {
                    PermisoModel permiso = user.getPermisos();
                    JSONObject jsonObjectEmpresas = new JSONObject(permiso.allpermisos);
                    String empresaacodificar = user.getPermisos().codigoempresa;
                    if (jsonObjectEmpresas.has("empresas")) {
                        JSONArray jsonArrayEmpresas = jsonObjectEmpresas.getJSONArray("empresas");
                        for (int i = 0; i < jsonArrayEmpresas.length(); ++i) {
                            // Each array element is read as a string and parsed again, so entries
                            // stored either as JSON objects or as JSON text both yield an object
                            // here.
                            String raw = jsonArrayEmpresas.getString(i);
                            JSONObject empresa = new JSONObject(raw);
                            String codempresa = empresa.getString("codigo");
                            if (codempresa.equals(empresaacodificar)) {
                                String namee = empresa.getString("nombre");
                                permiso.empresanamedefault = namee;
                                user.setPermisos(permiso);
                                SharedPreferences app = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
                                SharedPreferences.Editor appp = app.edit();
                                appp.putString("nameempresa", namee);
                                appp.apply();
                                database.saveUsuario(user);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed permissions document only logs; the default name stays empty and
                    // start-up continues.
                    Log.e("login", e.getMessage());
                }
            }

            // "open" in the "sesion" preferences marks a session that was left open; it is reused
            // only while isSessionExpired still returns false.
            if (getSharedPreferences("sesion", MODE_PRIVATE).getBoolean("open", false)) {
                if (isSessionExpired()) {
                    showErrorDialog("Su sesión ha expirado. Es necesario que vuelva a iniciar sesión.", false);
                } else {
                    // With fromSession true, routeAfterStart goes straight to enterApp unless an
                    // update download is running.
                    routeAfterStart(false, true);
                }
            } else {
                boolean obtener = false;

                SharedPreferences appSharedPrefs = getSharedPreferences("PrimerLogin", MODE_PRIVATE);

                // The pattern screen is offered only when the user has a pattern and a default
                // company has already been saved; its result arrives in onActivityResult with
                // request code 3.
                if (!user.getPattern().equals("")) {
                    if (!appSharedPrefs.getString("empresa", "-1").equals("-1")) {
                        Intent intent = new Intent(Login.this, PatronActivity.class);
                        intent.putExtra("tipo", 1);
                        startActivityForResult(intent, 3);
                        obtener = true;
                    }
                }

                if (!obtener) {
                    mailInput.setText(user.getMail());
                    lastMail = user.getMail();
                    // With both flags false, routeAfterStart only shows the download notice if an
                    // update is downloading; otherwise the screen waits for the login button.
                    routeAfterStart(false, false);
                }
            }
        } else
            routeAfterStart(false, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Connects on every resume because onPause and onLocationChanged both disconnect, so each
        // return to this screen takes one fresh fix.
        googleApiClient.connect();
        loginScreen = this;
        // toolbar and screenTitle are not declared in this class; they come from BaseActivity.
        HelperApp.setupToolbar(this, toolbar, screenTitle);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Guarded because onLocationChanged may already have removed the updates and disconnected
        // the client.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    /**
     * Returns true when more than MAXDIASSESION days have passed since the first login time saved
     * in "PrimerLogin". For example, with a limit of 3 and a first login on day D at 08:00, any
     * moment after day D+3 at 08:00 counts as expired. Needs a non-null user, because the limit is
     * looked up by the user's company code.
     */
    public final boolean isSessionExpired() {
        String maxDiasStr = database.getConfigValue("MAXDIASSESION", user.getPermisos().codigoempresa);
        int maxDias = 0;
        // An empty config value leaves the limit at 0, and a limit of 0 or less turns the check
        // off.
        if (!maxDiasStr.equals(""))
            maxDias = Integer.parseInt(maxDiasStr);

        String primerInicio = getSharedPreferences("PrimerLogin", MODE_PRIVATE).getString("primer_login_datetime", "");

        boolean expirado = false;

        if (maxDias > 0 && !primerInicio.equals("")) {

            try {
                // The stored first-login time must use this exact pattern; a parse failure is only
                // printed and the session is treated as not expired.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                Calendar now = Calendar.getInstance();
                Date ahora = now.getTime();
                Calendar caPrimerInicio = Calendar.getInstance();
                caPrimerInicio.setTime(format.parse(primerInicio));
                caPrimerInicio.add(Calendar.DATE, maxDias);

                expirado = ahora.after(caPrimerInicio.getTime());

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return expirado;

    }

    public final String getLoginMail() {
        // After pattern confirmation the fields may be empty or hidden, so the credentials come
        // from the user the pattern screen returned.
        return userConfirmed ? user.getMail() : mailInput.getText().toString();
    }

    public final String getLoginPassword() {
        return userConfirmed ? user.getPassword() : passwordInput.getText().toString();
    }

    /**
     * Decides what follows start-up or the pattern result, in this order: a running update
     * download blocks everything, then login true runs attemptLogin, then fromSession true enters
     * the app. With both flags false it does nothing more and leaves the form for manual entry.
     */
    public final void routeAfterStart(boolean login, boolean fromSession) {
        // While an update is being downloaded nothing else is started
        boolean downloading = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The download service is recognised by its class name string, so renaming that class
            // would stop this check from matching.
            if ("servicios.DownloadUpdate".equals(service.service.getClassName())) {
                downloading = true;
                break;
            }
        }

        if (downloading) {
            showDownloadingUpdate();
        } else if (login) {
            attemptLogin();
        } else if (fromSession) {
            // Profile "2" enters without the loading step, so enterApp does not schedule the sync
            // jobs for that profile.
            enterApp(!user.getIdPerfil().equals("2"), true);
        }
    }

    public final boolean isUpdateDialogShowing() {
        return updateDialog != null && updateDialog.isShowing();
    }

    /**
     * The prompt cannot be cancelled, so the user can only leave it through the positive button,
     * which LoginDialogListener handles with reconectar false.
     */
    public final void showUpdateDialog() {
        updateDialog = new AlertDialog.Builder(Login.this)
                .setCustomTitle(HelperApp.createDialogTitle(Login.this, getString(R.string.dialog_pago_tit), false, false))
                .setMessage("Existe una nueva versión de la aplicación. Es necesario actualizarla para continuar.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new LoginDialogListener(this, false))
                .create();
        updateDialog.show();
    }

    public final void showDownloadingUpdate() {
        showErrorDialog("Se está descargando una actualización de la aplicación. Espere a que finalice para ingresar.", false);
    }

    /**
     * Locks the button and starts its loading animation, then either sends an online login or
     * validates the credentials offline. The offline path needs at least one cached user, runs
     * storeUserData with an empty response so permissions come from the cache, and then only shows
     * a dialog: session expired, the number of offline days left, or the limit exceeded.
     */
    public final void attemptLogin() {
        loginButton.setEnabled(false);
        loginButton.setClickable(false);
        loginButton.startLoading();

        final String mail = getLoginMail();
        final String password = getLoginPassword();

        if (HelperApp.isOnline(Login.this, false)) {
            loadingDialog = new ProgressWaitDialog(this, getString(R.string.validando_datos), true);
            loadingDialog.show();

            String url;
            String metodoap = "/apph/login/app";
            String authorizationCode = HelperApp.getAuthorization(Login.this).trim();
            String build = getString(R.string.build2);
            // All values travel in the query string of a GET URL; mail and password are
            // URI-encoded so characters such as "@", "&" or "+" do not break the parameters.
            url = String.format("%s%s?authorization=%s&email=%s&password=%s&build=%s", helperApp.getServerUrl(), metodoap, authorizationCode, Uri.encode(mail), Uri.encode(password), build);

            com.android.volley.toolbox.StringRequest loginReq = new com.android.volley.toolbox.StringRequest(url,
                    new MultiCallbackListener(2, Login.this),
                    new DispatchingCallback(2, Login.this));
            AppController.getInstance().addToRequestQueue(loginReq);
        } else {
            // Column 1 of the "usuarios" rows holds the cached user JSON; at least one row must
            // exist, because a first login always needs the network.
            boolean validarOffline = UsuarioModel.listFromCursor(AppDatabase.getInstance(helperApp.context).getTableRows("usuarios"), 1).size() > 0;
            if (validarOffline) {
                if (helperApp.validateOfflineLogin(mail, password)) {

                    storeUserData("");

                    // The "LIMITE" row's column 3 holds the allowed offline days; with no row the
                    // limit defaults to "0", and a non-numeric value would make parseLong throw.
                    String lim = "0";
                    Cursor c = database.getAppMaster("LIMITE");
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        lim = c.getString(3);
                    }
                    if (c != null)
                        c.close();

                    final long limite = Long.parseLong(lim);


                    String mailActivity = getLoginMail();
                    String passActivity = getLoginPassword();

                    boolean validarOffline2 = UsuarioModel.listFromCursor(AppDatabase.getInstance(helperApp.context).getTableRows("usuarios"), 1).size() > 0;
                    if (validarOffline2) {
                        if (helperApp.validateOfflineLogin(mailActivity, passActivity)) {
                            // Same pattern as the getCurrentDate call below and as the "CON" row
                            // timestamp, so both can be parsed and subtracted.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date fechaActual = null;
                            String dateActual = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                            if (!dateActual.isEmpty()) {
                                try {
                                    fechaActual = formatter.parse(dateActual);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            long diasDesconectado = -1;
                            Date fechaUltimaConexion = null;


                            // The "CON" row holds the last connection time in column 1 and a flag
                            // in column 3; a flag of "0" stops the days from being counted.
                            Cursor cur = database.getAppMaster("CON");
                            cur.moveToFirst();
                            String desconectado = cur.getString(3);
                            String fechaUltConexio = "";
                            if (cur.getCount() > 0) {
                                fechaUltConexio = cur.getString(1);
                            }

                            if (!fechaUltConexio.isEmpty()) {
                                try {
                                    fechaUltimaConexion = formatter.parse(fechaUltConexio);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Whole days offline, rounded down: a gap of 2.5 days (216,000,000 ms)
                            // gives 2. The value stays -1 when either date is missing or the flag
                            // is "0", and -1 is always within the limit.
                            if (fechaUltimaConexion != null && fechaActual != null && !desconectado.equals("0")) {
                                long diff = fechaActual.getTime() - fechaUltimaConexion.getTime();
                                diasDesconectado = (diff / (1000 * 60 * 60 * 24));
                            }

                            boolean expirado = isSessionExpired();
                            if (expirado) {
                                showErrorDialog("Su sesión ha expirado. Es necesario que vuelva a iniciar sesión con acceso a la red.", false);
                            } else {
                                // The message shows limit minus days used; with a limit of 5 and 2
                                // days offline it says 3 more days, and with the -1 default it
                                // says 6. Only this case passes reconectar true to the dialog.
                                if (diasDesconectado <= limite) {
                                    showErrorDialog("No se pudo conectar a la red. Recuerde que solo podrá usar la aplicación en modo Offline " + (limite - diasDesconectado) + " días mas.", true);
                                } else {
                                    showErrorDialog("Ha exedido el límite de días de conexiones sin acceso a la red.\n" +
                                            "Sin conexión: " + diasDesconectado + " días\n" +
                                            "Límite: " + limite + " días", false);
                                }
                            }
                        } else
                            showErrorDialog("Usuario o contraseña incorrecta", false);
                    }
                } else
                    showErrorDialog("Usuario o contraseña incorrecta", false);
            } else
                showErrorDialog("Sin conexión a la red. El primer acceso a la APP debe hacerse con conexión a la red.", false);

        }
    }

    /**
     * Builds the in-memory user and refreshes the local cache from a login response; an empty
     * response means offline, and then the permissions cached for this mail are used. It replaces
     * the "empresas" table, picks the default company, stores permissions, profile, id and screens
     * on the user, and rewrites the "permisos" and "pantallas" tables. Finally it updates the CON,
     * MAC and USR parameters unless parsing failed.
     */
    public final void storeUserData(String response) {

        String email = getLoginMail();
        String pass = getLoginPassword();

        SharedPreferences appSharedPrefs = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        if (user != null) {
            // A different mail from the saved user marks "changeuser" and resets "day" to 0, so
            // other screens can react to the switch of account.
            if (!user.getMail().equals(email)) {
                prefsEditor.putInt("day", 0);
                prefsEditor.putBoolean("changeuser", true);
            } else {
                prefsEditor.putBoolean("changeuser", false);
            }
        } else {
            prefsEditor.putBoolean("changeuser", false);
        }
        prefsEditor.apply();

        Cursor cur = database.getTableRows("usuarios");
        UsuarioModel usserCache = null;
        boolean continuar = true;
        boolean found = false;

        if (cur != null && cur.moveToFirst()) {
            String JsonMail, JsonPass;
            // Walks the cached users until one matches both mail and password; a row that is not
            // valid JSON falls back to HelperApp.getJsonValue. When the loop ends because a match
            // was found, the cursor still sits on that row.
            while (continuar) {
                try {
                    JSONObject jsonObject = new JSONObject(cur.getString(1));
                    JsonMail = jsonObject.getString("mail");
                    JsonPass = jsonObject.getString("password");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    JsonMail = HelperApp.getJsonValue("mail", cur.getString(1));
                    JsonPass = HelperApp.getJsonValue("password", cur.getString(1));
                }
                if (email.equals(JsonMail) && pass.equals(JsonPass)) {
                    found = true;
                    continuar = false;
                } else {
                    if (!cur.moveToNext()) {
                        continuar = false;
                    }
                }
            }
            if (found)
                usserCache = UsuarioModel.fromJson(cur.getString(1));
        }

        // With no cached match a blank user is built from the entered mail; a match replaces the
        // user unless the pattern screen already supplied a confirmed one.
        if (usserCache == null) {
            user = new UsuarioModel();
            user.setMail(email);
            user.setName("");
            user.setPattern("");
        } else {
            if (!userConfirmed)
                user = usserCache;
        }

        if (lastLocation != null)
            user.setUbicacion(lastLocation);

        user.setPassword(pass);

        String result = "OK";
        // Offline, the permissions document comes from the "permisos" row keyed by the mail;
        // without one the result is "NO", parsing is skipped, but the parameter updates at the end
        // still run.
        if (response.isEmpty()) {
            Cursor c = database.getTableRowById(user.getMail(), "permisos");
            if (c.moveToFirst())
                response = c.getString(1);
            else
                result = "NO";
        }

        if (result.equals("OK")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "idUsuario" is required: a missing key throws, sets the result to "ERROR" and
                // skips the parameter updates.
                String idUsuario = jsonObject.getString("idUsuario");
                String u_mail = "";

                if (jsonObject.has("e_mail"))
                    u_mail = jsonObject.getString("e_mail");

                if (!u_mail.isEmpty()) {
                    database.setUserEmail(u_mail);
                }

                String u_nombre = "";
                if (jsonObject.has("nombre"))
                    u_nombre = jsonObject.getString("nombre");


                appSharedPrefs = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor2 = appSharedPrefs.edit();
                String DefaultEmpresa = appSharedPrefs.getString("empresa", "-1");
                String DefaultAliasEmpresa = appSharedPrefs.getString("aliasempresa", "");
                String DefaultNameEmpresa = appSharedPrefs.getString("nameempresa", "");
                boolean existDefaultEmpresa = false;
                String primeraEmpresa = "";
                String primeraAliasEmpresa = "";
                String primeraNameEmpresa = "";

                String fechaActualisacion = database.currentDateTime();

                // The companies table is emptied before the response is read, so an offline run
                // with no cached "empresas" array leaves it empty.
                database.deleteTable("empresas");

                SQLiteDatabase dba = database.getWritableDatabase();
                SQLiteStatement insertStmt = dba.compileStatement("INSERT OR REPLACE INTO empresas VALUES (?,?,?)");

                if (jsonObject.has("empresas")) {
                    SQLiteDatabase db = database.getWritableDatabase();
                    db.beginTransaction();
                    JSONArray jsonArrayEmpresas = jsonObject.getJSONArray("empresas");

                    for (int i = 0; i < jsonArrayEmpresas.length(); ++i) {
                        String b = jsonArrayEmpresas.getString(i);
                        JSONObject objeto = new JSONObject(b);
                        String codigo = objeto.getString("codigo");

                        if (i == 0) {
                            primeraEmpresa = codigo;
                            primeraAliasEmpresa = objeto.getString("alias");
                            primeraNameEmpresa = objeto.getString("nombre");
                        }

                        database.insertRow(codigo, b, "empresas", insertStmt, objeto, fechaActualisacion);

                        // A saved default company is kept unless its code is "-1" or its name is
                        // empty. Otherwise the first entry with defecto 1 wins, because after it
                        // the condition fails. For example, with entries A (defecto 0), B (1) and
                        // C (1) and no saved default, B becomes the default.
                        if (DefaultEmpresa.equals("-1") || DefaultNameEmpresa.equals("")) {
                            if (objeto.getInt("defecto") == 1) {
                                existDefaultEmpresa = true;
                                DefaultAliasEmpresa = objeto.getString("alias");
                                DefaultEmpresa = codigo;
                                DefaultNameEmpresa = objeto.getString("nombre");
                                prefsEditor2.putString("empresa", DefaultEmpresa);
                                prefsEditor2.putString("aliasempresa", DefaultAliasEmpresa);
                                prefsEditor2.putString("nameempresa", DefaultNameEmpresa);
                                prefsEditor2.apply();
                            }
                        }
                    }
                    // existDefaultEmpresa is only set by the check above, so when a saved default
                    // skips that check, the preferences are still written with the first company
                    // here, while the local Default values used below keep the saved one.
                    if (!existDefaultEmpresa) {
                        prefsEditor2.putString("empresa", primeraEmpresa);
                        prefsEditor2.putString("aliasempresa", primeraAliasEmpresa);
                        prefsEditor2.putString("nameempresa", primeraNameEmpresa);
                        prefsEditor2.apply();
                    }
                    // Both calls run only when the "empresas" key is present, because that is the
                    // only branch that began the transaction.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

                String superuser = "";
                if (jsonObject.has("superuser"))
                    superuser = HelperApp.getEmpresaValue(jsonObject, "superuser", "valor", DefaultEmpresa, "");

                PermisoModel permisoModel = HelperApp.buildPermiso(response, DefaultEmpresa, DefaultAliasEmpresa, DefaultNameEmpresa);
                // The profile id is the "id" of the "appgroups" entry for the default company,
                // read through HelperApp.getEmpresaValue with "0" as the fallback.
                int idPerfil = Integer.parseInt(HelperApp.getEmpresaValue(jsonObject, "appgroups", "id", DefaultEmpresa, "0"));

                // Counts the user's groups other than id "2"; for ids "2", "5" and "8" the result
                // is 2. A missing "appgroups" array leaves 0.
                int cantPerfiles = 0;
                try {
                    JSONArray jsonArrayAppgroups = jsonObject.getJSONArray("appgroups");
                    for (int i = 0; i < jsonArrayAppgroups.length(); ++i) {
                        String b = jsonArrayAppgroups.getString(i);
                        JSONObject objeto = new JSONObject(b);
                        if (!objeto.getString("id").equals("2")) {
                            ++cantPerfiles;
                        }
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }

                // Permissions are rewritten only for a server response, replacing the row for this
                // mail and company; offline runs keep the cached row.
                if (!response.isEmpty()) {
                    if (!permisoModel.equals("ERROR")) {

                        database.deleteRecord(user.getMail(), "permisos", DefaultEmpresa);

                        String sql = "INSERT INTO " + "permisos" + " VALUES (" +
                                "?" + "," +
                                "?" + "," +
                                "?" + ")";
                        SQLiteDatabase db = database.getWritableDatabase();
                        SQLiteStatement insertStmt2 = db.compileStatement(sql);
                        database.insertRow(user.getMail(), response, "permisos", insertStmt2, null, database.currentDateTime());

                    }
                }
                String idConcat = database.getIdConcat(idUsuario, idPerfil, DefaultEmpresa);
                if (!idConcat.equals(""))
                    user.setIdConcat(idConcat);

                user.setIdPerfil(String.valueOf(idPerfil));
                user.setRol(String.valueOf(idPerfil));
                user.setPermisos(permisoModel);
                user.setIdUsuario(idUsuario);
                user.setIdentificador(idUsuario);

                // The user is a superuser when the company's "superuser" value is "1" or the
                // profile id is 8.
                user.setSuperUser(superuser.equals("1") || idPerfil == 8);

                user.setCantPerfiles(String.valueOf(cantPerfiles));
                user.setName(u_nombre);
                SQLiteDatabase dbPantallas = database.getWritableDatabase();
                // The screens table is cleared on every run and refilled only when the response
                // has "pantallas", so an offline run leaves it empty.
                dbPantallas.delete("pantallas", null, new String[]{});

                if (jsonObject.has("pantallas")) {
                    JSONArray jsonArrayPantallas = jsonObject.optJSONArray("pantallas");

                    for (int i = 0; i < jsonArrayPantallas.length(); ++i) {
                        JSONObject jsonObjectPantallas = jsonArrayPantallas.optJSONObject(i);
                        String nombre = jsonObjectPantallas.optString("nombre");
                        String anterior = jsonObjectPantallas.optString("anterior");
                        String empresa = jsonObjectPantallas.optString("empresa");
                        String botones = jsonObjectPantallas.optString("botones");

                        SQLiteDatabase dbInsert = database.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("nombre", nombre);
                        values.put("anterior", anterior);
                        values.put("empresa", empresa);
                        values.put("botones", botones);
                        dbInsert.insert("pantallas", null, values);
                    }
                }

            } catch (JSONException e) {
                result = "ERROR";
            }
        }

        // The three parameter rows are updated after success or after an offline run without
        // cached permissions; any exception here is swallowed so the login flow continues.
        if (result.equals("OK") || result.equals("NO")) {
            try {
                database.updateParam("CON");
                database.updateParam("MAC");
                database.updateParam("USR");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles the server's reply to the login request: the cache is refreshed before the status is
     * checked, then statusCode and the "res" field choose the outcome. Status 0 means the
     * configured server did not answer properly, and 200 is read by "res": "1" saves and registers
     * the user and then requests the Firebase instance id, "2" to "4" show account-state messages,
     * and "0" shows the server's "msj" or a wrong-credentials message. Any other status shows a
     * connection error with its code.
     */
    public final void handleLoginResponse(int statusCode, String response) {

        storeUserData(response);

        String res = "";
        String msj = "";

        try {
            // Both fields are optional here: a body that is not JSON or has no "res" leaves res
            // empty, which reaches the generic error under status 200.
            JSONObject root = new JSONObject(response);
            res = root.getString("res");
            try {
                msj = root.getString("msj");
            } catch (JSONException ignored) {
            }
        } catch (JSONException ignored) {
        }

        switch (statusCode) {
            case 0:
                showErrorDialog("El servidor configurado no es correcto, por favor corrobore el mismo. (Cod. " + statusCode + ")", false);
                break;
            case 200:
                switch (res) {
                    case "2":
                        showErrorDialog("Usuario pendiente de confirmación. Comuniquese con la Administracion o con el proveedor del software.", false);
                        break;
                    case "3":
                        showErrorDialog("El usuario no se encuentra autorizado para utilizar la aplicación. Comuniquese con la Administracion o con el proveedor del software.", false);
                        break;
                    case "4":
                        showErrorDialog("El usuario no pertenece a la empresa solicitada. Comuniquese con la Administracion o con el proveedor del software.", false);
                        break;
                    case "1":
                        database.saveUsuario(user);
                        HelperApp.registerLogin(Login.this, user);

                        // Login continues in LoginCompleteListener once the Firebase instance id
                        // request completes.
                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new LoginCompleteListener(this));
                        break;
                    case "0":
                        if (msj.isEmpty())
                            showErrorDialog("Usuario o contraseña incorrecta", false);
                        else
                            showErrorDialog(msj, false);
                        break;
                    default:
                        showErrorDialog("Ocurrió un error. Comuniquese con la Administracion o con el proveedor del software.", false);
                        break;
                }
                break;
            default:
                showErrorDialog("Existen inconvenientes para conectar con el servidor. Contacte a administración. (Cod. " + statusCode + ")", false);
        }
    }

    /**
     * Final step of a successful login or a resumed session: it resets "changeuser", optionally
     * schedules the sync jobs, records the login time shown by onCreate, and opens the next
     * screen. showLoading schedules the sync jobs, and fromsession skips the UI callback and the
     * mail history update. Extras with a "title" mean a notification launched the app, and their
     * "tipo" picks the target screen.
     */
    public final void enterApp(boolean showLoading, boolean fromsession) {

        SharedPreferences appSharedPrefs;
        appSharedPrefs = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean("changeuser", false);
        prefsEditor.apply();

        if (showLoading) {
            scheduleSyncJobs(1, true);
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String formattedDate = df.format(c.getTime()) + " hs";
        // Reuses the same editor after the earlier apply; an editor may be applied more than once,
        // and this writes only the new key.
        prefsEditor.putString("ultimo_ingreso", formattedDate);
        prefsEditor.apply();

        if (!fromsession) {
            runOnUiThread(new LoginCallbackRunnable(this, 0));
            if (!mailHistory.contains(mailInput.getText().toString())) {
                // The set read from getStringSet must not be changed in place, so it is copied
                // before the new mail is added.
                mailHistory = new HashSet<>(mailHistory);
                mailHistory.add(mailInput.getText().toString());
            }

            SharedPreferences.Editor mailSearchEditor = getSharedPreferences("HistoryMails", MODE_PRIVATE).edit();
            mailSearchEditor.putStringSet("SearchMails", mailHistory);
            mailSearchEditor.apply();
        }

        // idConcat is recomputed from the user's id, profile and company in case they changed
        // during storeUserData.
        user.setIdConcat(AppDatabase.getInstance(this).getIdConcat(user.getIdUsuario(), Integer.parseInt(user.getIdPerfil()), user.getPermisos().codigoempresa));

        Intent i;
        Bundle bundle = getIntent().getExtras();
        boolean open = false;

        if (bundle != null) {
            if (bundle.getString("title") != null) {
                //INTENT DE UNA NOTIFICACION O RECIBO NUEVO
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);


                ReclamoModel reclamoModel = null;
                String reclamoModelString = bundle.getString("reclamoModel");

                // Each field parses the JSON text again; any missing key or bad date leaves
                // reclamoModel null, and the error is only printed.
                if (reclamoModelString != null) {
                    try {
                        reclamoModel = new ReclamoModel(new JSONObject(bundle.getString("reclamoModel")).getString("id"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("titulo"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("reclamo"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("infocel"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("nombre"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("telefono"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("imagen1"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("imagen2"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("imagen3"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("empresa"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("endPoint"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("email"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("idUsuario"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("motivo"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("estado"),
                                new JSONObject(bundle.getString("reclamoModel")).getString("coordenadas"),
                                formatter.parse(new JSONObject(bundle.getString("reclamoModel")).getString("fecha")));

                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }

                NotificacionModel notificacionModel = null;

                if (bundle.getString("notificacionModel") != null) {
                    try {
                        notificacionModel = new NotificacionModel(new JSONObject(bundle.getString("notificacionModel")).getString("id"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("endPoint"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("idGliser"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("titulo"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("descripcion"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("html"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("imagen"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("idGliserEnvio"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("email"),
                                new JSONObject(bundle.getString("notificacionModel")).getBoolean("notificar"),
                                new JSONObject(bundle.getString("notificacionModel")).getString("fechaEnviar"),
                                formatter.parse(new JSONObject(bundle.getString("notificacionModel")).getString("fechaCreada")));

                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }


                ReciboModel reciboModel = null;
                if (bundle.getParcelable("reciboModel") != null) {
                    reciboModel = bundle.getParcelable("reciboModel");
                }

                String tipo = bundle.getString("tipo");

                // Any known tipo sets open so the default home launch below is skipped; an unknown
                // value resets it to false.
                open = true;
                switch (tipo) {
                    case "1":
                        // Type 1 only clears the open-session flag and returns, without opening a
                        // screen or finishing this activity.
                        getApplicationContext().getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
                        return;
                    case "2":
                        HelperApp.openHome(Login.this, HelperApp.getScreenType(Login.this, user), "", user);
                        SharedPreferences prefm = getSharedPreferences("pantalla" + user.getPermisos().codigoempresa, MODE_PRIVATE);
                        // The chosen screen type is saved per company and user, and decides
                        // between Main and MenuGrilla.
                        prefm.edit().putString("pantalla" + user.getIdUsuario(), HelperApp.getScreenType(Login.this, user)).apply();

                        if (HelperApp.getScreenType(Login.this, user).equals("normal")) {
                            i = new Intent(Login.this, Main.class);
                        } else
                            i = new Intent(Login.this, MenuGrilla.class);

                        i.putExtra("usuario", user);
                        i.putExtra("showempresas", true);
                        i.putExtra("sincronizar", true);
                        // CLEAR_TOP plus finish removes older copies of the home screen, and the
                        // early return skips the shared dismiss and finish below.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        return;
                    case "3":
                        HelperApp.openHome(Login.this, HelperApp.getScreenType(Login.this, user), "", user);


                        // Home is opened first, then the notifications list and then the detail,
                        // so going back from the detail leads to the list and then home.
                        i = new Intent(getApplicationContext(), ContenedorNotificacionesActivity.class);
                        i.putExtra("usuario", user);
                        i.putExtra("pos", 1);
                        startActivity(i);

                        i = new Intent(getApplicationContext(), DetalleNotificacion.class);
                        i.putExtra("usuario", user);
                        i.putExtra("notificacionModel", notificacionModel);
                        startActivity(i);
                        break;
                    case "4":
                        HelperApp.openHome(Login.this, HelperApp.getScreenType(Login.this, user), "", user);
                        HelperApp.openAction("reclamos", "", Login.this, user, 0, null, "");
                        i = new Intent(Login.this, DetalleReclamo.class);
                        i.putExtra("usuario", user);
                        i.putExtra("reclamoModel", reclamoModel);
                        startActivity(i);

                        i = new Intent(Login.this, MensajesReclamo.class);
                        i.putExtra("usuario", user);
                        i.putExtra("reclamoModel", reclamoModel);
                        i.putExtra("esCliente", true);
                        startActivity(i);

                        break;
                    case "5":
                        // Authorizing an order needs the network; offline only a toast is shown,
                        // and the pending authorization row is kept.
                        if (HelperApp.isOnline(this, false)) {
                            HelperApp.openHome(Login.this, HelperApp.getScreenType(Login.this, user), "", user);

                            i = new Intent(Login.this, PedidosAutorizacion.class);
                            i.putExtra("usuario", user);
                            i.putExtra("idpedido", bundle.getString("idpedido"));
                            i.putExtra("numero", bundle.getString("numero"));
                            i.putExtra("idinterno", bundle.getString("idinterno"));
                            startActivity(i);

                            // The handled authorization is removed from the local table and a
                            // "recargar" broadcast is sent so listening screens can reload.
                            database.getWritableDatabase().delete("autorizaciones", "idpedido=? AND numero=?", new String[]{bundle.getString("idpedido"), bundle.getString("numero")});
                            sendBroadcast(new Intent("recargar"));

                        } else {
                            Toast.makeText(this, getString(R.string.conexion2), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "6":
                        HelperApp.openHome(Login.this, HelperApp.getScreenType(Login.this, user), "", user);

                        // Type 6 expects a receipt parcel in the extras and opens receipt
                        // generation on tab 2 with that receipt's client.
                        ClienteModel clienteModel = reciboModel.cliente;
                        i = new Intent(Login.this, ClienteGeneracionReciboActivity.class);
                        i.putExtra("recibo", reciboModel);
                        i.putExtra("cliente", clienteModel);
                        i.putExtra("usuario", user);
                        i.putExtra("tab", 2);
                        i.putExtra("idqr", bundle.getString("idqr"));
                        startActivity(i);

                        break;
                    default:
                        open = false;
                        break;
                }
            }
        }

        if (!open) {
            HelperApp.openHome(Login.this, HelperApp.getScreenType(Login.this, user), "", user);
        }

        // Dismissing a dialog on a destroyed activity fails because its window is gone, so the
        // dialog is only closed while the activity is alive.
        if (!isDestroyed()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        finish();
    }

    /**
     * Shows a non-cancellable message dialog and passes reconectar to LoginDialogListener, which
     * handles the positive button. It does nothing once the activity is destroyed, because a
     * dialog cannot be attached to a destroyed window.
     */
    public final void showErrorDialog(final String data, final boolean reconectar) {
        if (!isDestroyed()) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(Login.this);
            builder.setCustomTitle(HelperApp.createDialogTitle(Login.this, getString(R.string.dialog_pago_tit), false, false))
                    .setMessage(data)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new LoginDialogListener(this, reconectar));

            Dialog dialog = builder.create();
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(helperApp.getTypeface());
        }
    }

    /**
     * Shows the mail and password fields together with their layouts and card, for the case where
     * the pattern check did not confirm the user.
     */
    public final void showLoginFields() {
        mailInput.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        findViewById(R.id.etPasswordLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.etEmailLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.cardView).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the app's pending jobs with the sync job and the pending-data job, both needing any
     * network and both given the "inicio" value and frompendiente 2. With inicio 1 the existing
     * sync and pending jobs are left in place until they are rescheduled here; any other job is
     * cancelled, and with another inicio value every pending job is cancelled.
     */
    public final void scheduleSyncJobs(int inicio, boolean ejecutarServicio) {

        PersistableBundle parametrosGPS = new PersistableBundle();
        parametrosGPS.putInt("inicio", inicio);
        parametrosGPS.putInt("frompendiente", 2);

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().contains("ServiceSyncDataJob") && inicio == 1) {
                // kept, rescheduled below
            } else if (job.getService().getClassName().contains("ServicePendingData") && inicio == 1) {
                // kept, rescheduled below
            } else {
                jobScheduler.cancel(job.getId());
            }
        }

        ComponentName componentName = new ComponentName(Login.this, ServiceSyncDataJob.class);
        // Default form of both jobs: one run after at least 1 s, with a 5 s exponential backoff,
        // kept across reboots.
        JobInfo info = new JobInfo.Builder(AppConstants.SYNC_JOB_ID, componentName).setExtras(parametrosGPS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setPersisted(true)
                .build();

        ComponentName componentName2 = new ComponentName(Login.this, ServicePendingData.class);
        JobInfo info2 = new JobInfo.Builder(AppConstants.PENDING_JOB_ID, componentName2).setExtras(parametrosGPS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setPersisted(true)
                .build();

        // Only on Android 6.0 (API 23) the pending-data job becomes periodic, repeating every
        // PENDING_INTERVAL_MINUTES instead of running once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            info2 = new JobInfo.Builder(AppConstants.PENDING_JOB_ID, componentName2).setExtras(parametrosGPS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(AppConstants.PENDING_INTERVAL_MINUTES))
                    .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .setPersisted(true)
                    .build();

        }

        // When the service is run now, ServiceSyncData2 starts at once in "auto" mode and the next
        // sync job is delayed by SYNC_INTERVAL_MINUTES. On API 23 that job keeps its 1 s one-shot
        // form.
        if (ejecutarServicio) {
            Intent msgIntent = new Intent(Login.this, ServiceSyncData2.class);
            msgIntent.putExtra("mode", "auto");
            msgIntent.putExtra("inicio", inicio);
            startService(msgIntent);

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                info = new JobInfo.Builder(AppConstants.SYNC_JOB_ID, componentName).setExtras(parametrosGPS)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(TimeUnit.MINUTES.toMillis(AppConstants.SYNC_INTERVAL_MINUTES))
                        .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                        .setPersisted(true)
                        .build();

            }

        } else {
            // Without the immediate run, API 23 makes the sync job periodic every
            // SYNC_INTERVAL_MINUTES, while other versions keep the 1 s one-shot.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                info = new JobInfo.Builder(AppConstants.SYNC_JOB_ID, componentName).setExtras(parametrosGPS)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(TimeUnit.MINUTES.toMillis(AppConstants.SYNC_INTERVAL_MINUTES))
                        .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                        .setPersisted(true)
                        .build();
            }
        }

        // Scheduling with an id that is already pending replaces that job, which is why the kept
        // sync and pending jobs end up rescheduled instead of duplicated.
        jobScheduler.schedule(info);
        jobScheduler.schedule(info2);
    }

    /**
     * Handles three results: 3 from the pattern screen, 199 where cancelling closes this screen,
     * and 998 where the returned "closedialog" extra triggers cerrarSesionYVolverALogin.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 3:

                if (resultCode == RESULT_OK) {
                    boolean isok = false;
                    if (data != null) {
                        isok = data.getBooleanExtra("isok", false);
                    }

                    // A confirmed pattern returns the user as a parcel; userConfirmed makes
                    // attemptLogin use that user's stored mail and password.
                    if (isok) {
                        userConfirmed = true;
                        user = data.getParcelableExtra("usuario");
                        routeAfterStart(true, false);
                    } else {
                        // A failed pattern check refills the last mail and shows the fields so the
                        // user can type the password.
                        mailInput.setText(lastMail);
                        routeAfterStart(false, false);
                        showLoginFields();
                    }
                } else {
                    // Leaving the pattern screen without RESULT_OK closes the login screen as
                    // well.
                    finish();
                }

                break;
            case 199:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case 998:
                if (data != null) {
                    if (data.hasExtra("closedialog")) {
                        boolean closedialog = data.getBooleanExtra("closedialog", false);
                        if (closedialog) {
                            cerrarSesionYVolverALogin();
                        }
                    }
                }
                break;
        }

    }

    /**
     * Runs after each connect. With either location permission it starts updates and asks for the
     * settings check; setAlwaysShow asks Play services for a dialog without a "never" option, and
     * LoginResolutionCallback handles the outcome. Without a permission no fix is requested, and
     * lastLocation stays as it was.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        Log.i("Login", "Location services connected.");
        if (androidx.core.content.ContextCompat.checkSelfPermission(Login.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(Login.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            ArrayList<LocationRequest> locRequests = new ArrayList<>();
            if (locationRequest != null) {
                locRequests.add(locationRequest);
            }

            LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                    new LocationSettingsRequest.Builder().addAllLocationRequests(locRequests).setAlwaysShow(true).build())
                    .setResultCallback(new LoginResolutionCallback(this));
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Coordinates are formatted with Locale.US so the decimal separator is always a point, and
        // %f keeps six decimals: a latitude of -34.6037 becomes "-34.603700".
        if (location != null) {
            lastLocation = new LocalizacionModel();
            lastLocation.lat = String.format(Locale.US, "%f", location.getLatitude());
            lastLocation.lng = String.format(Locale.US, "%f", location.getLongitude());
            lastLocation.date = HelperApp.getCurrentDate("dd-MM-yyyy HH:mm:ss");
            Log.i("[GPS]", String.format("La nueva ubicación es: %s, %s", lastLocation.lat, lastLocation.lng));
        } else {
            Log.i("[GPS]", String.format("No se ha podido localizar"));
        }

        // Stops after the first fix because one fix per login is enough; onResume reconnects for
        // the next one.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    /**
     * No action is taken when the connection is suspended.
     */
    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services can repair the failure, for example by updating, its screen starts
        // with REQ_RESOLVE; otherwise only the error code is logged and login goes on without a
        // location.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQ_RESOLVE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Login", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

}
