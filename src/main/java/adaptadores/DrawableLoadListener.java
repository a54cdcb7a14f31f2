/*
 * Swaps a location card between its loaded circular image and a fallback. On success the circle
 * shows and the auxiliary image hides. On failure the reverse happens, and the adapter draws
 * initials into the auxiliary image for the stored position.
 */
package adaptadores;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import viewholders.LocationCardHolder;

public final class DrawableLoadListener implements RequestListener<Drawable> {
    public final ClientAdapter target;
    public final LocationCardHolder binding;
    public final int position;

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        binding.auxImage.setVisibility(View.GONE);
        binding.circleImage.setVisibility(View.VISIBLE);
        // Returning false lets Glide go on and set the drawable on the target itself.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        binding.auxImage.setVisibility(View.VISIBLE);
        binding.circleImage.setVisibility(View.GONE);
        this.target.loadInitials(binding.auxImage, position);
        // False lets Glide still apply its own error handling to the target.
        return false;
    }

    public DrawableLoadListener(final ClientAdapter target, final LocationCardHolder binding, final int position) {
        this.target = target;
        this.binding = binding;
        this.position = position;
    }
}
