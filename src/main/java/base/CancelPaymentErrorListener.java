/*
 * Volley error listener for a payment-cancel request. It logs the error, dismisses the wait dialog
 * and shows a short Spanish toast saying the payment could not be cancelled. The same text is
 * shown for every kind of error.
 */
package base;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dialogs.ProgressWaitDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CancelPaymentErrorListener implements Response.ErrorListener {
    public final ProgressWaitDialog loadingDialog;
    public final AppCompatActivity activity;

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // Dismissing here keeps the progress dialog from staying open after a failed request.
        loadingDialog.dismiss();
        Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
    }

    public CancelPaymentErrorListener(final AppCompatActivity activity, final ProgressWaitDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
		this.activity = activity;
	}
}
