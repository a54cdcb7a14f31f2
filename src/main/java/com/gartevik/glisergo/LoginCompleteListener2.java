/*
 * Handles Firestore task results during login. With requestType 0 it reads the user lookup: it
 * compares the server's required version date with the app build, then updates, saves or creates
 * the user document. It then picks one of three entry paths from stored "PrimerLogin" preferences
 * and session state, or shows the update dialog instead. A follow-up instance with requestType 1
 * is attached to the update call. When that update finishes, it saves the local model.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import modelos.UsuarioFirebaseModel;

/**
 * Task-completion listener for the login flow: {@code requestType} 0 handles the
 * Firestore user lookup, any other value handles the finished user update.
 */
public final class LoginCompleteListener2 implements OnCompleteListener {

    /**
     * The screen whose preferences, Firestore handle, inputs and entry methods are used. Every
     * path reads from it.
     */
    public final Login login;
    /**
     * The locally built user. Its fields are compared with the stored document, and it is written
     * out on update or create.
     */
    public final UsuarioFirebaseModel model;
    /**
     * A value of 0 selects the lookup handling. Any other value only saves the local model.
     */
    public final int requestType;

    public LoginCompleteListener2(Login login, UsuarioFirebaseModel model, int requestType) {
        this.requestType = requestType;
        this.login = login;
        this.model = model;
    }

    @Override
    public void onComplete(Task task) {
        switch (requestType) {
            case 0: {
                // Becomes true only when the server asks for a build date later than this app's.
                // Once true, it blocks entry to the app below.
                boolean actualizar = false;

                // A failed task gives null here rather than an exception, so a failed lookup still
                // continues to the login steps with actualizar false.
                List<DocumentSnapshot> documents = task.isSuccessful() ? ((QuerySnapshot) task.getResult()).getDocuments() : null;

                if (documents == null) {
                    // La consulta fallo: se sigue con el ingreso sin tocar el usuario en Firestore
                } else if (documents.size() > 0) {
                    // Obtenemos el documento ya que la consulta nos devuelve una lista
                    DocumentSnapshot documento = documents.get(0);

                    // Obtenemos el usuario
                    UsuarioFirebaseModel usuarioFirebaseGGoC = documento.toObject(UsuarioFirebaseModel.class);
                    // The document id is stored on the model. The update below targets the
                    // document by this id.
                    usuarioFirebaseGGoC.id = documento.getId();

                    // Verificamos si hace falta actualizar la version
                    String versionActualizar = documento.getString("versionActualizar");

                    // A missing or empty versionActualizar skips the check. Both values must parse
                    // as yyyy-MM-dd, or parseLocalDate throws.
                    if (versionActualizar != null && !versionActualizar.equals("")) {
                        org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
                        // The build string is split on "+", and only the first part, the date, is
                        // compared. A build of the form date+suffix gives just the date.
                        String[] buildEntera = login.getString(R.string.build2).split("\\+");

                        // Only a strictly later server date sets actualizar. Equal dates let the
                        // login continue.
                        if (dateFormatter.parseLocalDate(versionActualizar).compareTo(dateFormatter.parseLocalDate(buildEntera[0])) > 0) {
                            actualizar = true;
                        }
                    }

                    // Verificamos la version y el token guardados
                    if (!model.versionGGo.equals(usuarioFirebaseGGoC.versionGGo) || !model.token.equals(usuarioFirebaseGGoC.token)) {
                        // When the stored version or token differ from the local ones, five fields
                        // are updated. The listener with requestType 1 then saves the local model.
                        // Otherwise the copy from Firestore is saved as it is.
                        HashMap<String, Object> versionUsuario = new HashMap<>();
                        versionUsuario.put("empresas", model.empresas);
                        versionUsuario.put("fecha", model.fecha);
                        versionUsuario.put("infoCel", model.infoCel);
                        versionUsuario.put("token", model.token);
                        versionUsuario.put("versionGGo", model.versionGGo);

                        DocumentReference doc = login.firestore.collection("usuarios").document(usuarioFirebaseGGoC.id);
                        doc.update(versionUsuario)
                                .addOnCompleteListener(new LoginCompleteListener2(login, model, 1));
                    } else {
                        // Guardamos el usuario
                        HelperApp.saveUsuarioFirebase(login, usuarioFirebaseGGoC);
                    }
                } else {
                    // Guardamos el usuario en Firestore
                    login.firestore.collection("usuarios").add(model).addOnCompleteListener(new LoginCompleteListener3(login, model));
                }

                // Entry to the app happens only when no update is required. Otherwise the update
                // dialog is shown, but not while one is already showing.
                if (!actualizar) {
                    SharedPreferences primerLogin =
                            login.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);

                    // "day" defaults to 0, and DAY_OF_MONTH runs from 1 to 31. So a first run, or
                    // one after the reset below writes 0, never takes the quick path. For example,
                    // a stored 15 matches only on a 15th, and only with no pending endpoint change
                    // and an unexpired session.
                    int day = primerLogin.getInt("day", 0);
                    boolean sessionExpired = login.isSessionExpired();
                    Calendar cal = Calendar.getInstance();

                    if (day == cal.get(Calendar.DAY_OF_MONTH) && !primerLogin.getBoolean("changeendpoint", false) && !sessionExpired) {
                        // The quick path enters offline unless the user's profile id is "2".
                        boolean offline = !login.user.getIdPerfil().equals("2");
                        login.enterApp(offline, false);
                    } else if (primerLogin.getBoolean("changeuser", false) || sessionExpired) {
                        // After a user change or an expired session, local state is rebuilt. The
                        // first-login flags are reset, with day 0 so the next login cannot take
                        // the quick path. The session is marked closed, geo preferences and all
                        // tables are cleared, and a sync runs before entering online.
                        SharedPreferences.Editor editorPrimerLogin = primerLogin.edit();
                        editorPrimerLogin.putBoolean("processoff", false);
                        editorPrimerLogin.putBoolean("show", true);
                        editorPrimerLogin.putInt("day", 0);
                        editorPrimerLogin.putString("primer_login_datetime", "");
                        editorPrimerLogin.apply();

                        SharedPreferences getSesion =
                                login.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorS = getSesion.edit();
                        editorS.putBoolean("open", false).apply();

                        SharedPreferences getGeo =
                                login.getSharedPreferences("geo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGeo = getGeo.edit();
                        editorGeo.clear().apply();

                        AppDatabase.clearAllTables(false);

                        ServiceDispatcher service = new ServiceDispatcher(login);
                        service.syncData(false);
                        login.enterApp(false, false);
                    } else {
                        // The remaining case enters online, then saves the credentials. These come
                        // from the confirmed user when userConfirmed is true, and from the typed
                        // fields otherwise. It also clears changeendpoint and schedules the sync
                        // jobs.
                        login.enterApp(false, false);
                        SharedPreferences.Editor editorPrimerLogin = primerLogin.edit();
                        editorPrimerLogin.putBoolean("processoff", false);
                        editorPrimerLogin.putBoolean("show", true);
                        editorPrimerLogin.putString("mail", login.userConfirmed ? login.user.getMail() : login.mailInput.getText().toString());
                        editorPrimerLogin.putString("pass", login.userConfirmed ? login.user.getPassword() : login.passwordInput.getText().toString());
                        editorPrimerLogin.putBoolean("changeendpoint", false);
                        editorPrimerLogin.apply();

                        login.scheduleSyncJobs(0, false);
                    }
                } else if (!login.isUpdateDialogShowing()) {
                    login.showUpdateDialog();
                }
                break;
            }
            // Reached from the update's completion. The task is not inspected, so the local model
            // is saved whether or not the update succeeded.
            default: {
                // Guardamos el usuario
                HelperApp.saveUsuarioFirebase(login, model);
                break;
            }
        }
    }
}
