/*
 * Completion callback in the login flow. Unless the user's endPoint contains "devapihost", it
 * writes the configured server URL to the Firestore endPoints collection. It then hands the user
 * to HelperApp.saveUsuarioFirebase. The task's result is not inspected, so both steps run whether
 * or not the task succeeded.
 */
package com.gartevik.glisergo;

import helper.HelperApp;

import java.util.HashMap;

import modelos.UsuarioFirebaseModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginCompleteListener3 implements OnCompleteListener {
    public final Login login;
    public final modelos.UsuarioFirebaseModel usuario;

    public LoginCompleteListener3(Login login, modelos.UsuarioFirebaseModel usuario) {
        this.login = login;
        this.usuario = usuario;
    }

    @Override
    public final void onComplete(Task task) {
        Login _this = this.login;
        modelos.UsuarioFirebaseModel usuario = this.usuario;
        if (!usuario.endPoint.contains("devapihost"))  {
            String db = _this.helperApp.getServerUrl().replaceAll("/", "").replaceAll(":", "");
            HashMap map = new HashMap();
            map.put("endPoint", _this.helperApp.getServerUrl());
            _this.firestore.collection("endPoints").document(db).set(map).addOnCompleteListener(new LoginCompleteListener4());
        }
        // The user is saved without waiting for the Firestore write to finish.
        HelperApp.saveUsuarioFirebase(_this, usuario);
    }
}
