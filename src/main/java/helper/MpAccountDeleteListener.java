/*
 * Handles the server reply to deleting a payment account. On a confirmed success it deletes the
 * account's row from the local "mercadopago" table by id and sends a "recargar" broadcast. Any
 * other reply, or one that cannot be parsed, leaves the row in place and shows a toast saying the
 * account could not be deleted.
 */
package helper;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import dialogs.ProgressWaitDialog;

import modelos.MPCuentaModel;

import org.json.JSONObject;

public final class MpAccountDeleteListener implements Response.Listener<String> {

    public final AppDatabase database;
    public final ProgressWaitDialog progress;
    public final MPCuentaModel account;
    public final AppCompatActivity activity;

    public MpAccountDeleteListener(final AppDatabase database,
                            final ProgressWaitDialog progress,
                            final MPCuentaModel account,
                            final AppCompatActivity activity) {
        this.database = database;
        this.progress = progress;
        this.account = account;
        this.activity = activity;
    }

    @Override
    public void onResponse(final String resp) {
        // The dialog is hidden before parsing, so it closes on every outcome, including an
        // exception.
        progress.hide();
        try {
            final JSONObject jObj = new JSONObject(resp);
            // Requires res "1" and a "numero" other than the text "null". A missing "numero"
            // throws into the catch, which shows the failure toast.
            if (jObj.has("res") && jObj.getString("res").equals("1") && !jObj.getString("numero").equals("null")) {
                database.getWritableDatabase().delete("mercadopago", "id=?", new String[]{account.getId()});
                // Sent with the activity's own sendBroadcast rather than LocalBroadcastManager, so
                // receivers must register through the normal Context API to get it.
                activity.sendBroadcast(new Intent("recargar"));
                return;
            }
            Toast.makeText(activity, "No se pudo eliminar la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "No se pudo eliminar la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
        }

    }

}
