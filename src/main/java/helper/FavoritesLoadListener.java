/*
 * Replaces the user's locally stored favorites with the list the server returns. On res "1" with a
 * favoritos array, it deletes every favorito row for the user's company and user id, inserts each
 * returned entry and then broadcasts "recargar". Otherwise it shows a toast and the local rows are
 * kept.
 */
package helper;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import dialogs.ProgressWaitDialog;

import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavoritesLoadListener implements Response.Listener {
	public final UsuarioModel user;
	public final AppDatabase owner;
	public final ProgressWaitDialog progressDialog;

	@Override
	public void onResponse(Object Response) {
		try {
			// Closed as soon as the reply arrives, before it is parsed or the result code is checked.
			this.progressDialog.dismiss();
			JSONObject object = new JSONObject((String)Response);

			if (object.has("res") && object.getString("res").equals("1") && object.optJSONArray("favoritos") != null) {
				String codigoempresa = this.user.getPermisos().codigoempresa, idUsuario = this.user.getIdUsuario();
				SQLiteDatabase db = this.owner.getWritableDatabase();
				// Deleting first makes the local table mirror the server list, so favorites
				// removed elsewhere disappear here; an empty array leaves no rows for this user.
				db.delete("favorito", "empresa=? AND usuario=?", new String[] {codigoempresa, idUsuario});
				JSONArray favoritos = object.optJSONArray("favoritos");
				JSONObject itemFavorito;
				for (int i = 0; i < favoritos.length(); i++) {
					try {
						itemFavorito = (JSONObject) favoritos.get(i);
						// Company and user come from each entry's own empresa and usuario, read as
						// integers with 0 when missing; the other fields default to empty strings.
						this.owner.insertFavorito(itemFavorito.optString("accion"), itemFavorito.optString("padre"), itemFavorito.optString("posicion"),  itemFavorito.optInt("empresa") + "", itemFavorito.optInt("usuario") + "", itemFavorito.optString("color"), itemFavorito.optString("titulo"));
					} catch (JSONException jsonException) {
						Log.e("helper.v", "Json parsing error: " + jsonException.getMessage());
					}
				}
				Intent intent = new Intent("recargar");
				this.owner.context.sendBroadcast(intent);
			} else {
				Toast.makeText(this.owner.context, "No se pudieron obtener Mis Favoritos", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(this.owner.context, "No se pudieron obtener Mis Favoritos", Toast.LENGTH_SHORT).show();
		}
	}

	public FavoritesLoadListener(AppDatabase owner, ProgressWaitDialog progressDialog, UsuarioModel user) {
		this.owner = owner;
		this.progressDialog = progressDialog;
		this.user = user;
	}
}
