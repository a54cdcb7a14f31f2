/*
 * Handles a failed Volley request that updates a position in Favorites. It logs the error message
 * and shows a short toast, using the context held by the given AppDatabase.
 */
package helper;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class FavoritesErrorListener implements Response.ErrorListener {

    public final AppDatabase database;

    @Override
    public void onErrorResponse(final VolleyError responseError) {
        Log.e("helper.v", "Error: " + responseError.getMessage());
        Toast.makeText(database.context, "No se pudo actualizar la posición en Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
    }

    public FavoritesErrorListener(final AppDatabase database) {
        this.database = database;
    }

}
