/*
 * Volley error handler for an information request: logs the error under "LOG_VOLLEY", closes the
 * progress dialog the request opened and shows a short retry-later toast on the activity.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dialogs.ProgressWaitDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class InfoErrorListener implements Response.ErrorListener {
    public final ProgressWaitDialog dialog;
    public final AppCompatActivity activity;

    public InfoErrorListener(ProgressWaitDialog dialog, AppCompatActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());

        // Dismissing first keeps the wait dialog from staying on screen after the failure.
        dialog.dismiss();
        Toast.makeText(this.activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
