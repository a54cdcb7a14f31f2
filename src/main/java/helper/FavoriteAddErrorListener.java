/*
 * Handles a failed add-to-favorites request by logging the error message and showing a short toast
 * through the owning database's context; nothing is stored locally.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class FavoriteAddErrorListener implements Response.ErrorListener {
	public final AppDatabase owner;

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("helper.v", "Error: " + error.getMessage());
		Toast.makeText(owner.context, "No se pudo agregar a Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
	}

	public FavoriteAddErrorListener(AppDatabase owner) {
		this.owner = owner;
	}
}
