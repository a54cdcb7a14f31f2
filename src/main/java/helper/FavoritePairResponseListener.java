/*
 * Volley success handler for a favorites reorder request. It parses the reply as JSON and, only
 * when "res" equals "1", stores both id and position pairs locally through the owning AppDatabase;
 * any other reply shows a retry-later toast.
 */
package helper;

import android.widget.Toast;

import org.json.JSONObject;

import com.android.volley.Response;

public final class FavoritePairResponseListener implements Response.Listener<String> {
    public final AppDatabase owner;
    public final String firstId;
    public final String firstPosition;
    public final String secondId;
    public final String secondPosition;

    public FavoritePairResponseListener(AppDatabase owner, String id, String position, String oldId, String oldPosition) {
        this.owner = owner;
        this.firstId = id;
        this.firstPosition = position;
        // The oldId and oldPosition arguments become the second pair written on success.
        this.secondId = oldId;
        this.secondPosition = oldPosition;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            // Success needs the key "res" with the value "1"; a missing key or any other value
            // leads to the toast.
            if (jsonResponse.has("res") && jsonResponse.getString("res").equals("1")) { //ok
                // Local rows change only after the server accepted the change, so a refused
                // request leaves the local order as it was.
                this.owner.updateFavoritePosition(firstId, firstPosition);
                this.owner.updateFavoritePosition(secondId, secondPosition);
            } else {
                Toast.makeText(this.owner.context, "No se pudo actualizar la posición e Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors: no local update, the same toast.
            e.printStackTrace();
            Toast.makeText(this.owner.context, "No se pudo actualizar la posición e Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
