/*
 * Handles a failed product request: logs the Volley error, closes the app's progress dialog and
 * shows a toast asking the user to try again later.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ProductErrorListener implements Response.ErrorListener {
	public final HelperApp app;

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("LOG_VOLLEY", error.toString());
		this.app.progressDialog.dismiss();
		Toast.makeText(this.app.context, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
	}

	public ProductErrorListener(HelperApp app) {
		this.app = app;
	}
}
