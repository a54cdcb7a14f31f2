package adaptadores;

import android.graphics.drawable.Drawable;

import images.ImageLoadCallback;

import viewholders.LocationCardHolder;

/**
 * Switches a client row between the loaded picture and the initials fallback.
 */
public final class DrawableLoadListener implements ImageLoadCallback<Drawable> {
    public final ClientAdapter target;
    public final LocationCardHolder binding;
    public final int position;

    @Override
    public final void onSuccess(final Drawable drawable) {
        // 8 is View.GONE and 0 is View.VISIBLE.
        binding.auxImage.setVisibility(8);
        binding.circleImage.setVisibility(0);
    }

    @Override
    public final void onFailure() {
        binding.auxImage.setVisibility(0);
        binding.circleImage.setVisibility(8);
        // On failure, the aux image is filled with the initials for the client at this position.
        target.loadInitials(binding.auxImage, position);
    }

    public DrawableLoadListener(final ClientAdapter target, final LocationCardHolder binding, final int position) {
        this.target = target;
        this.binding = binding;
        this.position = position;
    }
}
