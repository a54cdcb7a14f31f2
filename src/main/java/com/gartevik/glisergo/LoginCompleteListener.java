package com.gartevik.glisergo;

import helper.HelperApp;

import java.util.Date;

import modelos.UsuarioFirebaseModel;

public final class LoginCompleteListener implements z6.f_2 {
   public final Login login;

   public LoginCompleteListener(Login login) {
      this.login = login;
   }

   @Override
   public void onComplete(z6.l_2 task) {
      Login login = this.login;
      // Nothing happens and nothing is logged unless task.r() is true.
      if (task.r()) {
         String token = ((ba.g_2)task.n()).a();
         // The record holds the endpoint, the user ids, the token, the build string, the device
         // id, the login info and the current time.
         UsuarioFirebaseModel model = new UsuarioFirebaseModel(login.helperApp.getEndPoint(), login.user.getIdGliser(), login.user.getUsername(), token, login.getString(R.string.build2), HelperApp.getDeviceId(login), login.loginInfo.toString(), new Date());
         // Look up the user's existing record before saving
         login.firestore.a("usuarios").n(model.endPoint, "endPoint").n(model.idGliser, "idGliser").e().d(new LoginCompleteListener2(login, model, 0));
      }
   }
}
