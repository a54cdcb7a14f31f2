package adaptadores;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import imagenes.ImageLoadCallback;
import modelos.ClienteModel;
import viewholders.ClienteViewHolder;

/**
 * Image Loader Request Listeners
 *
 */
public final class ClienteImageLoadCallback implements ImageLoadCallback<Drawable> {
    public final TareasListAdapter presenter;
    public final ClienteViewHolder holder;
    public final boolean hasPhoto;
    public final int position;
    public final ClienteModel cliente;

    public ClienteImageLoadCallback(TareasListAdapter presenter, ClienteViewHolder holder, boolean hasPhoto, int position, ClienteModel cliente) {
        this.presenter = presenter;
        this.holder = holder;
        this.hasPhoto = hasPhoto;
        this.position = position;
        this.cliente = cliente;
    }

    @Override
    public final void onImageLoaded(Object result) {
        Drawable drawable = (Drawable) result;
    }

    /**
     * On failure, draws a fallback icon from a name and sets the card to the gris_claro3 colour.
     */
    @Override
    public final void onImageFailed() {
        ClienteViewHolder holder = this.holder;

        String defaultImagePath;
        ImageView imageView = holder.image;

        // With a photo, the name comes from the adapter item at this position; otherwise from the
        // client captured at bind time.
        if (this.hasPhoto) {
            defaultImagePath = this.presenter.items.get(position).getDisplayName();
        } else {
            defaultImagePath = cliente.getName();
        }

        this.presenter.setIconImage(imageView, defaultImagePath, false, -1);
        // The card lookup uses the holder's root view, so the fallback colour applies to this row
        // only.
        CardView cardView = holder.itemView.findViewById(R.ViewIds.cardView);
        int color = this.presenter.context.getResources().getColor(R.color.gris_claro3);
        cardView.setCardBackgroundColor(color);
    }
}
