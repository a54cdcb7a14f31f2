/*
 * Volley error handler for removing a favorite: logs the error message under tag "helper.v" and
 * shows a short retry-later toast through the owning AppDatabase's context.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class FavoriteRemoveErrorListener implements Response.ErrorListener {
    public final AppDatabase owner;
    public FavoriteRemoveErrorListener(AppDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("helper.v", "Error: " + error.getMessage());
        Toast.makeText(this.owner.context, "No se pudo eliminar de Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
