/*
 * Glide request listener for PromocionAdapter images. A successful load is left to Glide, while a
 * failed load puts a placeholder into the holder's image, taken through the owning adapter's
 * context.
 */
package adaptadores;

import android.graphics.drawable.Drawable;

import com.gartevik.glisergo.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import viewholders.ImageViewHolder;

public final class ImageLoadCallback3 implements RequestListener<Drawable> {
    public final ImageViewHolder holder;
    public final PromocionAdapter owner;

    public ImageLoadCallback3(PromocionAdapter promocionAdapter, ImageViewHolder holder) {
        this.owner = promocionAdapter;
        this.holder = holder;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide place the loaded drawable on the target itself.
        return false;
    }


    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        this.holder.image.setImageDrawable(this.owner.context.getResources().getDrawable(R.mipmap.imagen_no_disponible));
        // Returning true tells Glide the failure is handled, so Glide does not apply its own error
        // drawable as well.
        return true;
    }
}
