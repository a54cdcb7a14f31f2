/*
 * Loads receipts for ClienteConsultarRecibosActivity and delivers the "recibos" array under the
 * key "buscar_recibos". It never assigns the dispatcher's searchCallback, so a callback must
 * already be set there before the task finishes. A cancellable wait dialog is shown before the
 * request and dismissed after delivery.
 */
package helper;

import android.app.Activity;

import com.gartevik.glisergo.ClienteConsultarRecibosActivity;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptsLoadTask extends HttpRequestTask {
    public final String searchKey;
    public final ServiceDispatcher parent;
    public ProgressWaitDialog waitDialog;
    public final Activity activity;

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
        String searchKey=this.searchKey;
        ServiceDispatcher parent=this.parent;
        if (response != null) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONObject(response).getJSONArray("recibos");
            } catch (JSONException e2) {
                // Parse failures, including the "" that a failed request returns, fall back to an
                // empty array.
                jsonArray = new JSONArray();
            }
            parent.searchCallback.onResult(searchKey, jsonArray);
        } else {
            parent.searchCallback.onResult(searchKey, new JSONArray());
        }
        waitDialog.dismiss();
    }

    @Override
    public final void onPreExecute() {
        String obtiendo_informacion = this.activity.getString(R.string.obteniendo_informacion);
        this.waitDialog = new ProgressWaitDialog(activity, obtiendo_informacion, true);
        // Index 0 selects TaskCancelListener's first case, which cancels this task with
        // interruption.
        waitDialog.cancelCallback = new TaskCancelListener(this, 0);
        waitDialog.show();
    }

    public ReceiptsLoadTask(ServiceDispatcher resultPresenter, ClienteConsultarRecibosActivity clienteConsultarRecibosActivity) {
        this.parent = resultPresenter;
        this.activity = clienteConsultarRecibosActivity;
        this.searchKey="buscar_recibos";
    }
}
