/*
 * Receives the Firebase instance-id result after login. On success it builds a
 * UsuarioFirebaseModel from the server URL, user id, mail, token, build string, device id, login
 * info and the current time. It then queries the "usuarios" collection for entries with the same
 * endPoint and idGliser and hands the model to LoginCompleteListener2 with code 0 for the next
 * step.
 */
package com.gartevik.glisergo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import helper.HelperApp;

import java.util.Date;

import modelos.UsuarioFirebaseModel;

public final class LoginCompleteListener implements OnCompleteListener<InstanceIdResult> {
   public final Login login;

   public LoginCompleteListener(Login login) {
      this.login = login;
   }

   @Override
   public void onComplete(Task<InstanceIdResult> task) {
      Login login = this.login;
      // Nothing happens and nothing is logged unless task.isSuccessful() is true.
      if (task.isSuccessful()) {
         String token = task.getResult().getToken();
         UsuarioFirebaseModel model = new UsuarioFirebaseModel(login.helperApp.getServerUrl(), login.user.getIdUsuario(), login.user.getMail(), token, login.getString(R.string.build2), HelperApp.getDeviceId(login), login.loginInfo.toString(), new Date());
         // Look up the user's existing record before saving
         login.firestore.collection("usuarios").whereEqualTo("endPoint", model.endPoint).whereEqualTo("idGliser", model.idGliser).get().addOnCompleteListener(new LoginCompleteListener2(login, model, 0));
      }
   }
}
