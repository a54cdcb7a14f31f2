/*
 * Loads orders over HTTP and passes the "pedidos" array to the hosting activity under the key
 * "buscar_pedidos". onPreExecute shows a cancellable wait dialog whose cancel callback is a
 * DispatchingCallback built with this task. onPostExecute registers the activity as the
 * dispatcher's search callback, delivers the array, and then dismisses the dialog.
 */
package helper;

import android.app.Activity;

import com.gartevik.glisergo.DispatchingCallback;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrdersLoadTask extends HttpRequestTask {
    public static final int initialCode=0;
    public ProgressWaitDialog waitDialog;
    public final ServiceDispatcher parent;
    public final Activity activity;
    public final String searchKey;

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
         JSONArray jsonArray=new JSONArray();
        // The hosting activity receives the results.
        ServiceDispatcher.SearchCallback callback =(ServiceDispatcher.SearchCallback) (this.activity);
        this.parent.searchCallback=callback;
        String searchKey = this.searchKey;
        // Only a null response skips parsing. The base task returns "" on failure, which
        // JSONObject rejects, so the catch leaves the empty array in place.
        if (response != null) {
            try {
                jsonArray = new JSONObject(response).getJSONArray("pedidos");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            this.parent.searchCallback.onResult(searchKey, jsonArray);
        } else {
            callback.onResult(searchKey, new JSONArray());
        }
         // The dialog is dismissed only after the callback returns, so it stays visible while the
         // activity handles the result.
         this.waitDialog.dismiss();
    }

    @Override
    public final void onPreExecute() {
        String obtiendo_informacion = this.activity.getString(R.string.obteniendo_informacion);
        this.waitDialog = new ProgressWaitDialog(activity, obtiendo_informacion, true);
        waitDialog.cancelCallback = new DispatchingCallback(6,this);
        waitDialog.show();
    }

    public OrdersLoadTask(ServiceDispatcher resultPresenter, Activity activity) {
        this.parent = resultPresenter;
        this.activity= activity;
        this.searchKey = "buscar_pedidos";
    }
}
