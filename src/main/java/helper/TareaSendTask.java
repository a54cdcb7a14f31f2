/*
 * Handles the server reply after a task record is sent. It reads res and mje from the JSON reply
 * and copies any returned id onto the task. It then passes these, together with the settings
 * stored at construction, to HelperApp.handleTareaResult, which decides what follows.
 */
package helper;

import android.content.Context;

import modelos.TareasModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class TareaSendTask extends HttpRequestTask {

    public final TareasModel task;
    public final Context context;
    public final String mode;
    public final int from;
    public final int onlyOne;
    public final String userIdentifier;
    public final String companyCode;
    public final String extra;

    public TareaSendTask(final TareasModel task, final Context context, final String mode, int from, int onlyOne, String userIdentifier,
                  String companyCode, String extra) {
        this.task = task;
        this.context = context;
        this.mode = mode;
        this.from = from;
        this.onlyOne = onlyOne;
        this.userIdentifier = userIdentifier;
        this.companyCode = companyCode;
        this.extra = extra;
    }

    @Override
    public void onPostExecute(final Object result) {
        final String resp = (String) result;
        // res and msj stay empty when the reply is null, empty, not valid JSON or lacks the key.
        // handleTareaResult still runs in those cases.
        String res = "";
        String msj = "";
        try {
            if (resp != null && !resp.isEmpty()) {
                final JSONObject jObj = new JSONObject(resp);
                if (jObj.has("res")) {
                    res = jObj.getString("res");
                }
                if (jObj.has("mje")) {
                    msj = jObj.getString("mje");
                }
                if (jObj.has("id")) {
                    // The id from the reply is set on the task before the result handler runs, so
                    // the handler sees it.
                    task.setId(jObj.getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        helper.HelperApp.handleTareaResult(res, msj, task, context, mode, from, onlyOne, userIdentifier, companyCode,extra);
    }
}
