/*
 * Handles the server's reply to a remove-from-favorites request. On res "1" it deletes the local
 * favorito rows for this action, company and user, and hides the star. When notify is set, it also
 * broadcasts "recargar" so listeners reload. Any other reply or exception only shows a failure
 * toast and leaves local data as it was.
 */
package helper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;

import modelos.UsuarioModel;

import org.json.JSONObject;

public final class FavoriteRemoveListener implements Response.Listener {
	public final String accion;
	public final AppDatabase owner;
	public final ImageView star;
	public final UsuarioModel user;
	public final boolean notify;

	@Override
	public void onResponse(Object Response) {
		try {
			JSONObject object = new JSONObject((String)Response);
			UsuarioModel user = this.user;
			if (object.has("res") && object.getString("res").equals("1")) {
				// The delete is keyed by action, company code and user id, so the same action
				// saved under another company or user stays.
				this.owner.getWritableDatabase().delete("favorito", "accion=? AND empresa=? AND usuario=?", new String[] {this.accion, user.getPermisos().codigoempresa, user.getIdUsuario()});
				this.star.setVisibility(View.GONE);
				if (this.notify) {
					Intent intent = new Intent("recargar");
					this.owner.context.sendBroadcast(intent);
				}
			} else {
				Toast.makeText(this.owner.context, "No se pudo eliminar de Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(this.owner.context, "No se pudo eliminar de Favoritos, intenta más tarde", Toast.LENGTH_SHORT).show();
		}
	}

	public FavoriteRemoveListener(AppDatabase owner, String accion, UsuarioModel user, ImageView star, boolean notify) {
		this.owner = owner;
		this.accion = accion;
		this.user = user;
		this.star = star;
		this.notify = notify;
	}
}
