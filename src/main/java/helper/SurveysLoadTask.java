/*
 * Loads surveys and delivers the "encuestas" array under the key "buscar_encuestas" to the
 * callback the ServiceDispatcher already holds, so one must be set before the task finishes. It
 * uses the progressDialog field inherited from HelperApp's request base class. The dialog is shown
 * before the request and cancelled as soon as the response arrives.
 */
package helper;

import android.app.Activity;

import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveysLoadTask extends HttpRequestTask {
    public final ServiceDispatcher parent;
    public final Activity activity;
    public final String searchKey;

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
        // The dialog is cancelled before parsing, so it is already gone when the callback runs.
        progressDialog.cancel();
        JSONArray jsonArray = new JSONArray();
        String searchKey = this.searchKey;
        ServiceDispatcher parent=this.parent;
        // A null or empty response skips parsing and delivers an empty array. Malformed JSON also
        // delivers the initial empty array.
        if (response != null && !response.equals("")) {
            try {
                jsonArray = new JSONObject(response).getJSONArray("encuestas");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            parent.searchCallback.onResult(searchKey,jsonArray);
        } else {
            parent.searchCallback.onResult(searchKey,new JSONArray());
        }
    }

    @Override
    public final void onPreExecute() {
        String obtiendo_informacion = this.activity.getString(R.string.obteniendo_informacion);
        this.progressDialog = new ProgressWaitDialog(activity, obtiendo_informacion, true);
        this.progressDialog.show();
    }

    public SurveysLoadTask(ServiceDispatcher resultPresenter, Activity activity) {
        this.parent = resultPresenter;
        this.activity= activity;
        this.searchKey = "buscar_encuestas";
    }
}
