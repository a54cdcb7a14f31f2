/*
 * Handles a failed request for the user's favorites. It logs the error, shows a toast through the
 * owner's context and closes the progress dialog that was shown while the request ran.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class FavoritesErrorListener2 implements Response.ErrorListener {
	public final AppDatabase owner;
	public final ProgressWaitDialog progressDialog;

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("helper.v", "Error: " + error.getMessage());
		Toast.makeText(this.owner.context, "No se pudieron obtener Mis Favoritos", Toast.LENGTH_SHORT).show();
		this.progressDialog.dismiss();
	}

	public FavoritesErrorListener2(AppDatabase owner, ProgressWaitDialog progressDialog) {
		this.owner = owner;
		this.progressDialog = progressDialog;
	}
}
