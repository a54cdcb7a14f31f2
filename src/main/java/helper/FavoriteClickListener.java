/*
 * Star click handler that shows a toast saying the listener's action, with its first letter
 * upper-cased ("pedidos" becomes "Pedidos"), is already in favorites.
 */
package helper;

import android.view.View;
import android.widget.Toast;

public final class FavoriteClickListener implements View.OnClickListener {
	public final FavoriteAddListener info;

	@Override
	public void onClick(View v) {
		Toast.makeText(this.info.owner.context, this.info.action.substring(0, 1).toUpperCase() + this.info.action.substring(1) + " ya esta agregado a Favoritos.", Toast.LENGTH_SHORT).show();
	}

	public FavoriteClickListener(FavoriteAddListener info) {
		this.info = info;
	}
}
