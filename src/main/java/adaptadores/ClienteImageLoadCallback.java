/*
 * Glide request listener for a client avatar. A successful load is left to Glide. A failed load is
 * replaced by an icon built from a client name, and the row's card gets the gris_claro3
 * background. The adapter (presenter) supplies the items, the icon helper and the context, and the
 * holder supplies the views.
 */
package adaptadores;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import modelos.ClienteModel;
import viewholders.ClienteViewHolder;

/**
 * Image Loader Request Listeners
 *
 */
public final class ClienteImageLoadCallback implements RequestListener<Drawable> {
    public final ClientesAdapter presenter;
    public final ClienteViewHolder holder;
    /**
     * Chooses the name for the fallback icon: when true, the adapter item at position; otherwise,
     * cliente.
     */
    public final boolean hasPhoto;
    public final int position;
    public final ClienteModel cliente;

    public ClienteImageLoadCallback(ClientesAdapter presenter, ClienteViewHolder holder, boolean hasPhoto, int position, ClienteModel cliente) {
        this.presenter = presenter;
        this.holder = holder;
        this.hasPhoto = hasPhoto;
        this.position = position;
        this.cliente = cliente;
    }

    @Override
    public final boolean onResourceReady(Drawable result, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = result;
        // Returning false lets Glide put the drawable into the target as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        ClienteViewHolder holder = this.holder;

        String defaultImagePath;
        ImageView imageView = holder.avatarImage;

        if (this.hasPhoto) {
            defaultImagePath = this.presenter.items.get(position).getNombreCliente();
        } else {
            defaultImagePath = cliente.getName();
        }

        this.presenter.setIconImage(imageView, defaultImagePath, false, -1);
        CardView cardView = holder.itemView.findViewById(R.id.cardView);
        int color = this.presenter.context.getResources().getColor(R.color.gris_claro3);
        cardView.setCardBackgroundColor(color);
        // Returning true tells Glide the failure was handled, so it does not apply its own error
        // handling to the target.
        return true;
    }
}
