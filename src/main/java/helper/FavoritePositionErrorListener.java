/*
 * Volley error handler for a favorites position update: logs the error message under tag
 * "helper.v" and shows a short retry-later toast using the owning AppDatabase's context.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class FavoritePositionErrorListener implements Response.ErrorListener {
    public final AppDatabase owner;
    public FavoritePositionErrorListener(AppDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("helper.v", "Error: " + error.getMessage());
        Toast.makeText(this.owner.context, "No se pudo actualizar la posición en Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
