/*
 * Handles a failed Volley request for OrderAdapter: it logs the error, closes the wait dialog and
 * shows a short toast in the adapter's context.
 */
package adaptadores;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class VolleyErrorListener2 implements Response.ErrorListener {
    public final ProgressWaitDialog dialog;
    public final OrderAdapter owner;

    public VolleyErrorListener2(OrderAdapter orderAdapter, ProgressWaitDialog progressWaitDialog) {
        this.owner = orderAdapter;
        this.dialog = progressWaitDialog;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("LOG_VOLLEY", volleyError.toString());
        // Dismissing here closes the wait dialog on the failure path, as the success listener does
        // on its own path.
        this.dialog.dismiss();
        // The error details go only to the log above.
        Toast.makeText(this.owner.context, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
