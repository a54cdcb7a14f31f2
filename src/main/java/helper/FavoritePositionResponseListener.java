/*
 * Volley success handler for a favorites position update that only reports failure: a reply
 * without "res" equal to "1" shows a retry-later toast, while a successful reply does nothing, so
 * no local data changes here.
 */
package helper;

import android.widget.Toast;

import org.json.JSONObject;

import com.android.volley.Response;

public final class FavoritePositionResponseListener implements Response.Listener<String> {
    public final AppDatabase owner;
    public FavoritePositionResponseListener(AppDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            // A missing "res" key and any value other than "1" both lead to the toast.
            if (!jsonResponse.has("res") || !jsonResponse.getString("res").equals("1")) {
                Toast.makeText(this.owner.context, "No se pudo actualizar la posición e Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Unparsable JSON shows the same message.
            e.printStackTrace();
            Toast.makeText(this.owner.context, "No se pudo actualizar la posición e Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
