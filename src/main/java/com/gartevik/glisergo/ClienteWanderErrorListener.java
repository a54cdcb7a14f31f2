/*
 * Volley error callback for AMClienteWanderActivity: on a failed request it calls clearErrors,
 * dismisses progressDialog2 and shows a short toast asking the user to try again.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ClienteWanderErrorListener implements Response.ErrorListener {

    public final AMClienteWanderActivity activity;

    public ClienteWanderErrorListener(AMClienteWanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AMClienteWanderActivity context = activity;
        context.clearErrors();
        // The VolleyError is not inspected, so every kind of failure gets this same message.
        context.progressDialog2.dismiss();
        Toast.makeText(context, "Error al intentar obtener lo datos. Vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
    }
}
