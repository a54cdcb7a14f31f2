package adaptadores;

import android.graphics.drawable.Drawable;

import com.gartevik.glisergo.R;

import loaders.ImageLoadCallback;
import viewholders.ImageViewHolder;

/**
 * Used for promotion images. It swaps in the "image not available" drawable when loading fails.
 */
public final class ImageLoadCallback3 implements ImageLoadCallback<Drawable> {
    public final ImageViewHolder holder;
    public final PromocionAdapter owner;

    public ImageLoadCallback3(PromocionAdapter promocionAdapter, ImageViewHolder holder) {
        this.owner = promocionAdapter;
        this.holder = holder;
    }

    /**
     * Nothing to do here, because the loaded drawable is already the one displayed.
     */
    @Override
    public final void onResourceReady(Drawable drawable) {
    }


    @Override
    public final void onLoadFailed() {
        this.holder.image.setImageDrawable(this.owner.context.getResources().getDrawable(R.mipmap.imagen_no_disponible));
    }
}
