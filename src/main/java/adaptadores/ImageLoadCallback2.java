package adaptadores;

import android.graphics.drawable.Drawable;
import android.view.View;

import callbacks.ImageLoadCallback;

/**
 * Hides the row's progress bar once loading ends, on both success and failure. The drawable itself
 * is not used here.
 */
public final class ImageLoadCallback2 implements ImageLoadCallback<Drawable> {
    public final MensajesReclamoAdapter.MensajeViewHolder holder;

    public ImageLoadCallback2(MensajesReclamoAdapter.MensajeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onImageReady(Drawable drawable) {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onImageFailed() {
        holder.progressBar.setVisibility(View.GONE);
    }
}
