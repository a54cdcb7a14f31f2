/*
 * When a Volley request fails, it closes the waiting dialog and logs the error message under the
 * tag "TAG". Nothing is shown to the user.
 */
package com.gartevik.glisergo;

import android.util.Log;

import dialogs.ProgressWaitDialog;

public final class JsonErrorResponseListener implements com.android.volley.Response.ErrorListener {
   public final ProgressWaitDialog dialog;

   public JsonErrorResponseListener(ProgressWaitDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onErrorResponse(com.android.volley.VolleyError volleyError) {
      this.dialog.dismiss();
      Log.d("TAG", "Error Respuesta en JSON: " + volleyError.getMessage());
   }
}
