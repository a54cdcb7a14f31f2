/*
 * Glide listener that hides a message row's progress bar once its image request ends, whether it
 * loaded or failed. Returning false in both cases lets Glide itself put the drawable or error
 * image into the target.
 */
package adaptadores;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadCallback2 implements RequestListener<Drawable> {
    public final MensajesReclamoAdapter.MensajeViewHolder holder;

    public ImageLoadCallback2(MensajesReclamoAdapter.MensajeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        holder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        holder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
