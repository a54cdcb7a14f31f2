/*
 * Handles a failed Volley request. It logs the error under the "LOG_VOLLEY" tag, dismisses the
 * progress dialog shown while waiting, and shows a short Toast on the adapter's context asking the
 * user to try again later.
 */
package adaptadores;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class VolleyErrorListener implements Response.ErrorListener {
    public final ActivityListAdapter adapter;
    public final ProgressWaitDialog progressDialog;

    public VolleyErrorListener(ActivityListAdapter activityListAdapter, ProgressWaitDialog progressWaitDialog) {
        this.adapter = activityListAdapter;
        this.progressDialog = progressWaitDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("LOG_VOLLEY", volleyError.toString());
        this.progressDialog.dismiss();
        Toast.makeText(this.adapter.context, "No se pudo obtener la informaci\u00f3n, intenta m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    }
}
