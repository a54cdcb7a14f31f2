package com.gartevik.glisergo;

import android.util.Log;

import dialogs2.LoadingDialog;

public final class JsonErrorResponseListener implements t1.q_2.a_2 {
   public final LoadingDialog dialog;

   public JsonErrorResponseListener(LoadingDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * The loading dialog is dismissed before logging. A null message is logged as "null".
    */
   @Override
   public void onErrorResponse(t1.v_2 volleyError) {
      this.dialog.dismiss();
      Log.d("TAG", "Error Respuesta en JSON: " + volleyError.getMessage());
   }
}
