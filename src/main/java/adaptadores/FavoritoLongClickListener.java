/*
 * Starts a drag when a favorites row is long-pressed. It packs the favorite's accion, posicion and
 * id into plain-text clip data, and FavoritosAdapter's drop handler splits that data apart again.
 */
package adaptadores;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.View;

import modelos.FavoritoModel;

public
final
class FavoritoLongClickListener implements View.OnLongClickListener {

    public final FavoritoModel favorito;

    public FavoritoLongClickListener(FavoritoModel favorito_) {
        this.favorito= favorito_;
        return;
    }

    @Override
    @SuppressWarnings("MagicNumber")
    public boolean onLongClick (View v) {
        // Los datos arrastrados van como "accion-posicion-id"
        ClipData.Item item = new ClipData.Item(this.favorito.getAccion() + "-" + this.favorito.getPosicion() + "-" + this.favorito.getId());
        String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        // The clip label is the view's tag, which FavoritosAdapter sets to the accion. A view with
        // no tag would throw here.
        ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
        // The row view is passed as local state so the drop target can make it visible again.
        v.startDrag(data, shadowBuilder, v, 0);
        return true;
    }
}
