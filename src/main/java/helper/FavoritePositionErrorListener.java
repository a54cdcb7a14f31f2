package helper;

import android.util.Log;
import android.widget.Toast;

import volley.Response;
import volley.VolleyError;

/**
 * Error handler for a favorite position update: logs the message and shows a short toast. This
 * listener does not touch stored positions.
 */
public final class FavoritePositionErrorListener implements Response.ErrorListener {
    public final DatabaseHelper owner;
    public FavoritePositionErrorListener(DatabaseHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("helper.v", "Error: " + error.getMessage());
        Toast.makeText(this.owner.context, "No se pudo actualizar la posición en Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
