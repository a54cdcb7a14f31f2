/*
 * Handles the server's reply to an add-to-favorites request. A reply with res "1" records the
 * favorite locally with the position the server assigned, shows the star and makes tapping it
 * report that the item is already a favorite. When notify is set, it also broadcasts "recargar".
 * Any other reply, or an exception while parsing or storing, only shows a failure toast.
 */
package helper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;

import modelos.UsuarioModel;

import org.json.JSONObject;

public final class FavoriteAddListener implements Response.Listener {
	public final String action, parent, color;
	public final AppDatabase owner;
	public final ImageView starView;
	public final String title;
	public final UsuarioModel user;
	public final boolean notify;

	@Override
	public void onResponse(Object Response) {
		try {
			JSONObject object = new JSONObject((String)Response);
			ImageView starView = this.starView;
			UsuarioModel user = this.user;
			if (object.has("res") && object.getString("res").equals("1")) {
				// The numeric posicion is stored as a string; a missing posicion makes getInt
				// throw, so nothing is inserted and the catch shows the failure toast.
				this.owner.insertFavorito(this.action, this.parent, "" + object.getInt("posicion"), user.getPermisos().codigoempresa, user.getIdUsuario(), this.color, this.title);
				starView.setVisibility(View.VISIBLE);
				starView.setOnClickListener(new FavoriteClickListener(this));
				if (this.notify) {
					Intent intent = new Intent("recargar");
					this.owner.context.sendBroadcast(intent);
				}
			} else {
				Toast.makeText(this.owner.context, "No se pudo agregar a Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(this.owner.context, "No se pudo agregar a Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
		}
	}

	public FavoriteAddListener(AppDatabase owner, String action, String parent, UsuarioModel user, String color, String title, ImageView starView, boolean notify) {
		this.owner = owner;
		this.action = action;
		this.parent = parent;
		this.user = user;
		this.color = color;
		this.title = title;
		this.starView = starView;
		this.notify = notify;
	}
}
