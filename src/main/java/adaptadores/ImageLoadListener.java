package adaptadores;

import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import viewholders.ClientDetailHolder;

/**
 * Implementación personalizada de {@link RequestListener} para controlar el
 * resultado de la carga de imágenes en vistas de detalle de cliente.
 *
 * En caso de éxito no hace nada; en caso de error vuelve a cargar la imagen
 * mediante el adaptador y pone un fondo gris claro a la tarjeta.
 */

public final class ImageLoadListener implements RequestListener<Drawable> {

    public final ClienteListAdapter adapter;
    public final ClientDetailHolder holder;
    public final int position;

    public ImageLoadListener(
            ClienteListAdapter adapter,
            ClientDetailHolder holder,
            int position
    ) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * A successful load needs no extra work, so this is left empty.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failed load starts another load for the same view and position before the card is
        // tinted.
        adapter.loadImage(holder.image, position);

        // Fondo gris claro para la tarjeta, si el layout la tiene
        CardView card = (CardView) holder.itemView.findViewById(R.id.cardView);
        if (card != null) card.setCardBackgroundColor(
                adapter.context.getResources().getColor(R.color.gris_claro3)
        );
        return false;
    }

}
