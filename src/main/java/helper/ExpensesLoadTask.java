/*
 * Runs the expenses query through HttpRequestTask and passes the result to the hosting activity
 * under the key "btConsultarGasto_onClick". The activity is registered as the ServiceDispatcher's
 * search callback before the result is delivered, so it must implement
 * ServiceDispatcher.SearchCallback.
 */
package helper;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpensesLoadTask extends HttpRequestTask {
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
        // A null or empty body gives an empty array. A body that is not JSON or has no "gastos"
        // key also gives an empty array, because the exception leaves the initial value in place.
        if (!(response == null || response.length() <= 0)) {
            try {
                jsonArray = new JSONObject(response).getJSONArray("gastos");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            this.parent.searchCallback.onResult(searchKey,jsonArray);
        } else {
            this.parent.searchCallback.onResult(searchKey,new JSONArray());
        }
    }

    public ExpensesLoadTask(ServiceDispatcher resultPresenter, Activity activity) {
        this.parent = resultPresenter;
        this.activity = activity;
        this.searchKey = "btConsultarGasto_onClick";
    }
}
