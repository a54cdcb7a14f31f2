/*
 * Handles a failed account-deletion request sent through Volley. It logs the error under the
 * "LOG_VOLLEY" tag, hides the progress dialog it was given, and shows a short toast in the stored
 * activity saying the account could not be deleted.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class AccountDeleteErrorListener implements Response.ErrorListener {

    public final ProgressWaitDialog progress;
    public final AppCompatActivity activity;

    public AccountDeleteErrorListener(final ProgressWaitDialog progress, final AppCompatActivity activity) {
        this.progress = progress;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(final VolleyError responseError) {
        Log.e("LOG_VOLLEY", responseError.toString());
        progress.hide();
        Toast.makeText(activity, "No se pudo eliminar la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
    }

}
